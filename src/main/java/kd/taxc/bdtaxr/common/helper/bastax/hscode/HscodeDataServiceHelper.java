package kd.taxc.bdtaxr.common.helper.bastax.hscode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * Reads commodity codes (bastax_hscode).
 */
public class HscodeDataServiceHelper {

    /**
     * The codes with these numbers that are valid on the date (an empty end date is open).
     */
    public static TaxResult<List<DynamicObject>> queryTaxcHscodeByNumbers(List<String> numbers, Date date) {
        QFilter numberFilter = new QFilter("number", "in", numbers);
        QFilter startFilter = new QFilter("startdate", "<=", date);
        QFilter endFilter = new QFilter("enddate", ">=", date).or(QFilter.isNull("enddate"));
        List<DynamicObject> hscodes = new ArrayList<>(QueryServiceHelper.query("bastax_hscode",
                "id,number,startdate,enddate", new QFilter[]{numberFilter, startFilter, endFilter}));
        return TaxResult.success(hscodes);
    }
}
