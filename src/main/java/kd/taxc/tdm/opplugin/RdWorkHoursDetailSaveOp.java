/*
 * Adds the work-hours import validator to a save only when the bill was created by import.
 */
package kd.taxc.tdm.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * @Description 研发项目工时信息保存之前校验
 */
public class RdWorkHoursDetailSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Only the first data entity's billcretype decides, so the whole batch is either validated
        // or not.
        if ("import".equals(e.getDataEntities()[0].getString("billcretype"))) {
            // 当为导入的单据时，进行导入校验
            e.addValidator(new RdWorkHoursDetailImportValidator());
        }
    }
}
