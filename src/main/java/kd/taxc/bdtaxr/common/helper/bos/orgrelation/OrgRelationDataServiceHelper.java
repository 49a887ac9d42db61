package kd.taxc.bdtaxr.common.helper.bos.orgrelation;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * Reads the relations between accounting orgs and tax orgs (bastax_orgrelation).
 */
public class OrgRelationDataServiceHelper {

    /**
     * The ids of the tax orgs related to the accounting org.
     */
    public static TaxResult<List<Long>> getTaxcOrgIdByAccountingOrgId(Long accountingOrgId) {
        List<Long> taxOrgIds = QueryServiceHelper.query("bastax_orgrelation", "taxorg",
                new QFilter[]{new QFilter("accountorg", "=", accountingOrgId)})
                .stream().map(row -> row.getLong("taxorg")).collect(Collectors.toList());
        return TaxResult.success(taxOrgIds);
    }
}
