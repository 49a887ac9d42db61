package kd.taxc.tdm.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * Save plugin of the tax source info: attaches the tax org and reduction period checks, reading the
 * tax org from field "org".
 */
public class TaxSourceInfoSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new TaxSourceInfoSaveValidator("org"));
    }
}
