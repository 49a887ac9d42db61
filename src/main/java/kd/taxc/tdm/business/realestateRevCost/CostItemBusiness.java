package kd.taxc.tdm.business.realestateRevCost;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Work on the cost items of real estate revenue and cost data.
 */
public class CostItemBusiness {

    private static final String ENTITY = "tdm_cost_item";

    /**
     * Replaces the cost items of each destination organization with copies of the source
     * organization's items. The old items go through the delete operation with option variable
     * "fromcopyto", so preset items may be deleted too.
     */
    public static void copyToOtherOrgs(Long srcOrgId, List<Long> destOrgIds) {
        for (Long destOrgId : destOrgIds) {
            List<Object> oldIds = new ArrayList<>();
            for (DynamicObject row : QueryServiceHelper.query(ENTITY, "id", new QFilter("org", QCP.equals, destOrgId).toArray())) {
                oldIds.add(row.getLong("id"));
            }
            if (!oldIds.isEmpty()) {
                OperateOption option = OperateOption.create();
                option.setVariableValue("fromcopyto", "true");
                OperationServiceHelper.executeOperate("delete", ENTITY, oldIds.toArray(), option);
            }
            DynamicObject destOrg = BusinessDataServiceHelper.newDynamicObject("bos_org");
            destOrg.set("id", destOrgId);
            // Each loaded item is a copy of the stored one; without an id it is saved as a new item.
            DynamicObject[] copies = BusinessDataServiceHelper.load(ENTITY, "id", new QFilter("org", QCP.equals, srcOrgId).toArray());
            for (DynamicObject copy : copies) {
                copy.set("id", 0L);
                copy.set("org", destOrg);
            }
            SaveServiceHelper.save(copies);
        }
    }
}
