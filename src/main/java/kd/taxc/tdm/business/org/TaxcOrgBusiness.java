package kd.taxc.tdm.business.org;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Queries on tax organizations.
 */
public class TaxcOrgBusiness {

    private static final String ENABLE = "1";

    /**
     * The ids of all enabled tax organizations (a tax organization's id is its organization's id).
     */
    public static List<Long> getAllTaxcOrgIds() {
        QFilter filter = new QFilter("status", QCP.equals, ENABLE);
        return QueryServiceHelper.query("bastax_taxorg", "id", filter.toArray()).stream()
                .map(row -> row.getLong("id"))
                .collect(Collectors.toList());
    }
}
