package kd.taxc.tdm.business.depreciation;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Queries on asset type mappings.
 */
public class AssetTypeMappingServiceHelper {

    private static final String ENABLE = "1";

    /**
     * True when another enabled mapping of the entity (a different number) has the same taxation
     * system and tax area; an empty system or area is passed as 0.
     */
    public static boolean isExistMapping(String entity, String number, Long taxationsysId, Long taxareaId) {
        QFilter filter = new QFilter("number", "!=", number);
        filter.and("enable", QCP.equals, ENABLE);
        filter.and("taxationsys", QCP.equals, taxationsysId);
        filter.and("taxarea", QCP.equals, taxareaId);
        return QueryServiceHelper.exists(entity, filter.toArray());
    }
}
