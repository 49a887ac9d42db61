/*
 * When elements are saved, copies each element's typevalue choice onto every risk definition
 * linked to it. The code looks up the linked ids by element id, loads those definitions, sets
 * their resultshow and saves them inside the same operation transaction.
 */
package kd.taxc.tdm.opplugin.element;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tdm.business.riskdefinition.RiskDefinitionBusiness;

/**
 * 要素保存时同步关联风险定义的结果展示方式
 */

public class ElementSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Each entity's id selects the risk definitions whose display mode is updated.
        for (DynamicObject elementObject : e.getDataEntities()) {
            long elementId = elementObject.getLong("id");
            List<Long> riskDefinitionIds = RiskDefinitionBusiness.getRiskDefinitionIdByElementId(elementId);

            DynamicObject[] riskDefinitions = RiskDefinitionBusiness.getRiskDefinitionById(riskDefinitionIds);

            // A true typevalue maps to result display "2" and a false one maps to "1".
            String resultShow = elementObject.getBoolean("typevalue") ? "2" : "1";

            for (DynamicObject riskDefinition : riskDefinitions) {
                riskDefinition.set("resultshow", resultShow);
            }

            // There is one save for each element, so a definition linked to several elements in
            // the batch keeps the value of the last element processed.
            SaveServiceHelper.save(riskDefinitions);
        }
        super.beginOperationTransaction(e);

    }
}
