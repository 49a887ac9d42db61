package kd.taxc.tdm.business.assettaxcard;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Queries on asset tax cards.
 */
public class AssetTaxCardService {

    private static final String ENTITY = "tdm_asset_taxc_card";
    private static final String CONFIRMED = "2";

    /**
     * True when another card of the same asset and tax accounting book has its depreciation
     * confirmed in a later accounting period.
     */
    public boolean existConfirmedCardInFuturePeriod(DynamicObject card) {
        Date beginDate = card.getDate("accountingperiod.begindate");
        if (beginDate == null) {
            return false;
        }
        QFilter filter = new QFilter("id", "!=", card.getLong("id"));
        filter.and("assetdata", QCP.equals, card.getLong("assetdata.id"));
        filter.and("taxaccountingbook", QCP.equals, card.getLong("taxaccountingbook.id"));
        filter.and("depreciationstatus", QCP.equals, CONFIRMED);
        filter.and("accountingperiod.begindate", ">", beginDate);
        return QueryServiceHelper.exists(ENTITY, filter.toArray());
    }
}
