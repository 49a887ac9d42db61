/*
 * Sets one asset attribute on the selected tdm_asset_data records in bulk. The operation variable
 * "key" picks an AssetEnum entry that names the field, and the key itself is the value written.
 * Each record is reloaded, updated and passed to a separate save operation. If that save reports
 * errors, they are copied into this operation's result and the failed records are removed from the
 * transaction's entities. When the result is successful, the enum's message becomes the result
 * message.
 */
package kd.taxc.tdm.opplugin.assetlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.tdm.common.enums.AssetEnum;
import kd.taxc.tdm.common.util.EmptyCheckUtils;

/**
 * @Description 批量设置资产属性
 */
public class AssetListOp extends AbstractOperationServicePlugIn {

    private static final String ASSET_LIST_DATA = "tdm_asset_data";

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        List<DynamicObject> selectedRows = Arrays.asList(e.getDataEntities());
        String key = getOption().getVariableValue("key");
        AssetEnum asset = AssetEnum.getInstance(key);
        // An unknown or absent key leaves the operation without any change.
        if(EmptyCheckUtils.isEmpty(asset)){
            return;
        }
        // Example: for key k, the field that AssetEnum gives for k is set to the string k on every
        // selected record.
        OperationResult saveResult = dialog(key,asset.getFieldName(), asset.getMessage(), selectedRows);
        rebuildOpResult(e,saveResult);
        // This checks this operation's own result after rebuildOpResult may have filled its error
        // list.
        if (getOperationResult().isSuccess()) {
            getOperationResult().setMessage(asset.getMessage());
        }
    }

    private OperationResult dialog(String itemKey, String filedName,String name,List<DynamicObject> selectedRows){
        List<DynamicObject> editList = new ArrayList<>();
        selectedRows.forEach(e->{
            // Returning from the lambda only skips this row, like continue; rows without a primary
            // key are not updated.
            if(null == e || null == e.getPkValue()){
                return;
            }
            // The full stored record is loaded by primary key, so the save operation works on it
            // rather than on the entity supplied by this operation.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(e.getPkValue(),ASSET_LIST_DATA);
            dynamicObject.set(filedName, itemKey);
            editList.add(dynamicObject);
        });
        // Failures of the inner save come back in the returned OperationResult, which the caller
        // inspects.
        return OperationServiceHelper.executeOperate("save", ASSET_LIST_DATA, editList.toArray(new DynamicObject[0]), OperateOption.create());
    }

    protected void rebuildOpResult(BeginOperationTransactionArgs e, OperationResult saveOpResult) {
        if (!saveOpResult.isSuccess()) {
            // 处理错误信息
            List<OperateErrorInfo> allError = new ArrayList<>(16);
            List<IOperateInfo> allErrorOrValidateInfo = saveOpResult.getAllErrorOrValidateInfo();
            // Keyed by the primary key of each failed record; only the presence of a key matters.
            Map<Long, Boolean> billErrorMap = new HashMap<>();
            for (IOperateInfo iOperateInfo : allErrorOrValidateInfo) {
                // Only OperateErrorInfo entries are kept, so other kinds of info in the save
                // result are not carried over.
                if (iOperateInfo instanceof OperateErrorInfo) {
                    OperateErrorInfo error = (OperateErrorInfo) iOperateInfo;
                    allError.add(error);
                    billErrorMap.put((Long) error.getPkValue(), Boolean.TRUE);
                }
            }
            getOperationResult().setAllErrorInfo(allError);
            // 处理保存成功的数据
            List<DynamicObject> successObjs = Stream.of(e.getDataEntities())
                    .filter(obj -> !billErrorMap.containsKey(obj.getLong("id")))
                    .collect(Collectors.toList());
            // Narrowing the entities to those without save errors keeps failed records out of the
            // rest of this operation.
            e.setDataEntities(successObjs.toArray(new DynamicObject[successObjs.size()]));
        }
    }
}
