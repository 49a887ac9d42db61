/*
 * Before the save transaction, sets each entity's isadjust flag to "0" when EmptyCheckUtils
 * reports it empty, then passes the entity to AdjustUtil.setValue, which therefore never receives
 * a flag it considers empty.
 */
package kd.taxc.tdm.opplugin.balance;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.taxc.tdm.common.util.AdjustUtil;
import kd.taxc.tdm.common.util.EmptyCheckUtils;

/**
 * 调账设置-保存添加调账号
 */
public class BalanceSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        for(DynamicObject dyn : e.getDataEntities()){
            if (EmptyCheckUtils.isEmpty(dyn.getString("isadjust"))){
                dyn.set("isadjust", "0");
            }
            AdjustUtil.setValue(dyn);
        }
    }

}
