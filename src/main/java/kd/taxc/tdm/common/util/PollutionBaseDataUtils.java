package kd.taxc.tdm.common.util;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads what the pollution base data checks need: the pollutant codes of a business definition
 * (tpo_hbs_bizdef) and the environmental protection tax card rows of an org's tax main.
 */
public class PollutionBaseDataUtils {

    /**
     * The sub numbers listed under the business definition numbered by the water type when one is
     * given, else by the category.
     */
    public static List<String> getNumber(String category, String waterType) {
        String number = StringUtil.isNotBlank(waterType) ? waterType : category;
        return QueryServiceHelper.query("tpo_hbs_bizdef", "entry_detail.subnumber as subnumber",
                new QFilter[]{new QFilter("number", "=", number)})
                .stream().map(row -> row.getString("subnumber")).collect(Collectors.toList());
    }

    /**
     * The environmental protection tax card rows (hjbhs_entity) of the org's tax main; empty when
     * it has none.
     */
    public static DynamicObjectCollection getHbsEntity(Long orgId) {
        DynamicObject[] taxMains = BusinessDataServiceHelper.load("tctb_tax_main",
                "id,hjbhs_entity.hjbhs_number,hjbhs_entity.hjbhs_pollutanttype,hjbhs_entity.hjbhs_cshygc",
                new QFilter[]{new QFilter("orgid", "=", orgId)});
        return taxMains.length == 0 ? new DynamicObjectCollection() : taxMains[0].getDynamicObjectCollection("hjbhs_entity");
    }

    /** Whether any of the org's tax card rows matches. */
    public static boolean validHbsEntityBaseData(Long orgId, Predicate<DynamicObject> predicate) {
        return getHbsEntity(orgId).stream().anyMatch(predicate);
    }
}
