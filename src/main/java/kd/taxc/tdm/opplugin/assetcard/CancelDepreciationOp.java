/*
 * Cancels depreciation confirmation on fixed asset cards. The cards' fields are loaded first. A
 * validator then rejects cards that have later confirmed cards. Inside the transaction each
 * remaining card's depreciation status is set to "1" and the cards are saved.
 */
package kd.taxc.tdm.opplugin.assetcard;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 固定资产卡片-取消折旧
 */
public class CancelDepreciationOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // These fields must be requested here to be loaded on the entities used during validation
        // and the transaction.
        e.getFieldKeys().addAll(Arrays.asList("assetdata", "taxaccountingbook", "accountingperiod", "depreciationstatus"));
    }


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CancelDepreciationValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // Only cards that passed the validator reach this point, and each is written with
            // status "1".
            dataEntity.set("depreciationstatus", "1");
        }
        SaveServiceHelper.save(dataEntities);
    }

}
