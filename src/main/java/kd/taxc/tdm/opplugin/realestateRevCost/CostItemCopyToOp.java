/*
 * Handles the costitemcopyto operation. It reads a source organization id and a comma-separated
 * list of target organization ids from the operation variables and passes them to
 * CostItemBusiness.copyToOtherOrgs. Any other operation key, or an empty id value, does nothing.
 */
package kd.taxc.tdm.opplugin.realestateRevCost;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.util.StringUtils;
import kd.taxc.tdm.business.realestateRevCost.CostItemBusiness;

public class CostItemCopyToOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        if ("costitemcopyto".equals(e.getOperationKey())) {
            String srcOrgId = this.getOption().getVariableValue("srcOrgId");
            String destOrgId = this.getOption().getVariableValue("destOrgId");
            if (StringUtils.isNotEmpty(srcOrgId) && StringUtils.isNotEmpty(destOrgId)) {
                // 将组织ID转为Long
                String[] destOrgIds = destOrgId.split(",");
                List<Long> destOrgIdLong = new ArrayList<>(destOrgIds.length);
                for (String id : destOrgIds) {
                    // Each part must be a plain number: "1,2" gives [1, 2], while a part that
                    // contains a space or is empty makes Long.valueOf throw.
                    destOrgIdLong.add(Long.valueOf(id));
                }

                CostItemBusiness.copyToOtherOrgs(Long.valueOf(srcOrgId), destOrgIdLong);
            }
        }
    }
}
