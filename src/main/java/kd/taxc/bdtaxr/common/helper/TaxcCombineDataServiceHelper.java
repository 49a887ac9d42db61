package kd.taxc.bdtaxr.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * Combines tax org data with user permissions.
 */
public class TaxcCombineDataServiceHelper {

    /**
     * The ids of the enabled taxpayer tax orgs that the user holds permission on.
     */
    public static TaxResult<List<Long>> queryTaxcOrgIdsByIsTaxpayerWithPerm(long userId) {
        QFilter filter = new QFilter("status", "=", "1").and("istaxpayer", "=", Boolean.TRUE);
        HasPermOrgResult permOrgs = PermissionServiceHelper.getUserHasPermOrgs(userId, false);
        if (!permOrgs.hasAllOrgPerm()) {
            filter.and("id", "in", permOrgs.getHasPermOrgs());
        }
        List<Long> orgIds = QueryServiceHelper.query("bastax_taxorg", "id", new QFilter[]{filter})
                .stream().map(row -> row.getLong("id")).collect(Collectors.toList());
        return TaxResult.success(orgIds);
    }
}
