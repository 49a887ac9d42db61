/*
 * Delete operation that also deletes the tdm_house_rental bills pointing at the deleted records,
 * inside the same transaction. It stores tdm_house_rental and tcret_pbt_fcs_hire_sum_tp in the
 * option variable ignorerefentityids. On the delete key, it collects the deleted ids and runs a
 * separate delete operation on the linked rentals.
 */
package kd.taxc.tdm.opplugin;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * @Description 删除时同步删除关联的房屋出租信息
 */
public class FcsRentalDeleteOp extends AbstractOperationServicePlugIn{

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Only the option variable is set here; no validator is added.
        this.getOption().setVariableValue("ignorerefentityids", "tdm_house_rental,tcret_pbt_fcs_hire_sum_tp");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args){
        // Other operation keys pass through without touching rentals.
        if("delete".equals(args.getOperationKey())){
            DynamicObject[] dataEntities = args.getDataEntities();
            List<Object> idList = Arrays.stream(dataEntities).map(d -> d.get("id")).collect(Collectors.toList());
            // Rentals whose houserentalinfo points at the bills being deleted are removed through
            // their own delete operation. Nothing is called when none exist; if that delete fails,
            // the whole operation is rolled back.
            QFilter qFilter = new QFilter("houserentalinfo", "in", idList);
            // Only the id field is loaded, because the rentals are needed just for their ids.
            DynamicObject[] rentals = BusinessDataServiceHelper.load("tdm_house_rental", "id", new QFilter[]{qFilter});
            List<Object> rentalsIdList = Arrays.stream(rentals).map(d -> d.get("id")).collect(Collectors.toList());
            if(rentalsIdList.size()>0) {
                OperationResult result = OperationServiceHelper.executeOperate("delete", "tdm_house_rental", rentalsIdList.toArray(), OperateOption.create());
                if (!result.isSuccess()) {
                    throw new KDBizException(result.getMessage());
                }
            }
        }
    }
}
