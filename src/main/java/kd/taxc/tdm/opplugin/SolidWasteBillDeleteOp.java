/*
 * Writes one operation log entry per deleted solid-waste bill, naming its bill number. The
 * property preparation step makes billno loaded for the loop after the transaction.
 */
package kd.taxc.tdm.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;

/**
 * @Description 固废信息删除后记录操作信息
 */
public class SolidWasteBillDeleteOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // 需要获取单据编号
        e.getFieldKeys().add("billno");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            String operateName = ResManager.loadKDString("删除", "SolidWasteBillDeleteOp_0", "taxc-tdm-opplugin");
            String operateDescription = String.format(ResManager.loadKDString("编号%s，删除成功", "SolidWasteBillDeleteOp_1", "taxc-tdm-opplugin"), dataEntity.getString("billno"));
            // One call per bill; the first two arguments are fixed, followed by the localized
            // operation name and a description built from the bill number.
            OperatorDialogUtils.operateDialog("ccxws", "tdm_solid_waste_info", operateName, operateDescription);
        }
    }
}
