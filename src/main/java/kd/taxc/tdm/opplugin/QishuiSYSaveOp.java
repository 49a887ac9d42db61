/*
 * At the start of the save transaction, copies the number of each entity's selected synumber
 * record into its billno. This way the bill number mirrors that record on every save.
 */
package kd.taxc.tdm.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public class QishuiSYSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();

        for (DynamicObject dynamicObject : dataEntities) {
            DynamicObject taxsource = dynamicObject.getDynamicObject("synumber");
            String number = taxsource.getString("number");
            dynamicObject.set("billno", number);
        }
    }
}
