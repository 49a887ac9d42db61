package kd.taxc.bdtaxr.common.helper.tctb.taxcmain;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * Reads the tax main records (tctb_tax_main) of tax orgs: whether an org has an audited, enabled
 * one, and whether its environmental protection tax card is enabled.
 */
public class TaxcMainDataServiceHelper {

    private static final String TAX_MAIN = "tctb_tax_main";
    private static final String TAX_ORG = "bastax_taxorg";

    /**
     * Succeeds only when an audited, enabled tax main has this org id; otherwise fails with data
     * false.
     */
    public static TaxResult<Boolean> isTaxcMainByOrgId(Long orgId) {
        QFilter filter = auditedAndEnabled().and("orgid", "=", orgId);
        if (QueryServiceHelper.exists(TAX_MAIN, new QFilter[]{filter})) {
            return TaxResult.success(Boolean.TRUE);
        }
        return TaxResult.fail(Boolean.FALSE, ResManager.loadKDString("该组织的纳税主体未审核或不可用。",
                "TaxcMainDataServiceHelper_0", "taxc-bdtaxr-common"));
    }

    /**
     * The same check for the tax org whose org number is given; data is true or false.
     */
    public static TaxResult<Boolean> isTaxcMainByOrgNum(String orgNumber) {
        DynamicObject taxOrg = QueryServiceHelper.queryOne(TAX_ORG, "id",
                new QFilter[]{new QFilter("org.number", "=", orgNumber)});
        if (taxOrg == null) {
            return TaxResult.fail(Boolean.FALSE, ResManager.loadKDString("该编码的税务组织不存在。",
                    "TaxcMainDataServiceHelper_1", "taxc-bdtaxr-common"));
        }
        return isTaxcMainByOrgId(taxOrg.getLong("id"));
    }

    /**
     * The org ids of all audited, enabled tax mains.
     */
    public static TaxResult<List<Long>> queryTaxcMainOrgIds() {
        List<Long> orgIds = QueryServiceHelper.query(TAX_MAIN, "orgid", new QFilter[]{auditedAndEnabled()})
                .stream().map(row -> row.getLong("orgid")).collect(Collectors.toList());
        return TaxResult.success(orgIds);
    }

    /**
     * Data is whether the org's tax main has its environmental protection tax card enabled; fails
     * with data false when the org has no tax main.
     */
    public static TaxResult<Boolean> isTaxcMainHjbhsEnableByOrgId(Long orgId) {
        DynamicObject taxMain = QueryServiceHelper.queryOne(TAX_MAIN, "hjbhs",
                new QFilter[]{new QFilter("orgid", "=", orgId)});
        if (taxMain == null) {
            return TaxResult.fail(Boolean.FALSE, ResManager.loadKDString("该组织没有纳税主体。",
                    "TaxcMainDataServiceHelper_2", "taxc-bdtaxr-common"));
        }
        return TaxResult.success(taxMain.getBoolean("hjbhs"));
    }

    /** Audited ("C") and enabled ("1") tax mains. */
    private static QFilter auditedAndEnabled() {
        return new QFilter("status", "=", "C").and("enable", "=", "1");
    }
}
