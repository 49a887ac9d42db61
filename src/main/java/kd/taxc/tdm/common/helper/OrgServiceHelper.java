package kd.taxc.tdm.common.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Finds tax orgs (bastax_taxorg).
 */
public class OrgServiceHelper {

    /**
     * The enabled tax orgs whose org matches every entry of the map (org field name to value), as
     * rows with id.
     */
    public static DynamicObjectCollection queryOrgListByCondition(Map<String, Object> condition) {
        QFilter filter = new QFilter("status", "=", "1");
        condition.forEach((field, value) -> filter.and("org." + field, "=", value));
        return QueryServiceHelper.query("bastax_taxorg", "id", new QFilter[]{filter});
    }
}
