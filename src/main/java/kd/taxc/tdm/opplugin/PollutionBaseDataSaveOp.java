/*
 * Adds a PollutionBaseDataSaveValidator to the operation's validators whenever the platform
 * requests validators from this plugin.
 */
package kd.taxc.tdm.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

public class PollutionBaseDataSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new PollutionBaseDataSaveValidator());
    }
}
