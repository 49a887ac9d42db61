/*
 * Before the save transaction runs, sets an empty isadjust flag to "0" on each bill, then has
 * AdjustUtil set the bill's amounts according to that flag.
 */
package kd.taxc.tdm.opplugin.recording;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.taxc.tdm.common.util.AdjustUtil;
import kd.taxc.tdm.common.util.EmptyCheckUtils;

/**
 * 登记保存
 */
public class RecordingSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        for (DynamicObject dyn : e.getDataEntities()) {
            //是否调减
            if (EmptyCheckUtils.isEmpty(dyn.getString("isadjust"))) {
                // Setting the default first means AdjustUtil.setValue reads "0" rather than an
                // empty value on bills where the flag was left unset.
                dyn.set("isadjust", "0");
            }
            //按调减标识处理金额
            AdjustUtil.setValue(dyn);
        }
    }
}
