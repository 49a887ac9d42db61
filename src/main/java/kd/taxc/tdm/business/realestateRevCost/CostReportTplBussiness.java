/*
 * Loads cost report templates (tdm_cost_report_tpl) that match the caller's filter, with only the
 * requested fields.
 */
package kd.taxc.tdm.business.realestateRevCost;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Queries on cost report templates.
 */
public class CostReportTplBussiness {

    public static DynamicObject[] queryCostReportTplByFilter(QFilter filter, String fields) {
        // The filter must not be null, since its conditions are read through toArray.
        return BusinessDataServiceHelper.load("tdm_cost_report_tpl", fields, filter.toArray());
    }
}
