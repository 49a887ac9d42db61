/*
 * Adds the project apportion detail import validator to the save, but only when the batch's first
 * entity has billcretype "import".
 */
package kd.taxc.tdm.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

public class ProApportionDetailSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // 仅对引入创建的数据进行校验
        if ("import".equals(e.getDataEntities()[0].getString("billcretype"))) {
            e.addValidator(new ProApportionDetailImportValidator());
        }
    }
}
