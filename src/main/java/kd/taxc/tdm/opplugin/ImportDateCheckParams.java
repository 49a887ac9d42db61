package kd.taxc.tdm.opplugin;

import java.util.Date;

/**
 * One row's id and date range, kept while imported rows are checked for overlapping periods.
 */
public class ImportDateCheckParams {

    private final long billId;
    private final Date startDate;
    private final Date endDate;

    public ImportDateCheckParams(long billId, Date startDate, Date endDate) {
        this.billId = billId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public long getBillId() {
        return billId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
