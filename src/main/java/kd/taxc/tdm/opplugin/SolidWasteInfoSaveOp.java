/*
 * Registers the solid-waste save validator on every save operation.
 */
package kd.taxc.tdm.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * @Description 固废信息保存校验
 */
public class SolidWasteInfoSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new SolidWasteInfoSaveValidator());
    }
}
