package kd.taxc.tdm.business.declaration.algorithm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Computes the entry amounts of an export declaration before it is saved: spreads the bill's
 * freight, premium and sundry fees over the rows by their total price, then works out each row's
 * FOB amount in US dollars.
 */
public class ExportDeclarationAlgorithmForOp {

    private static final String ENTRYENTITY = "entryentity";
    private static final String USD = "USD";
    private static final int SCALE = 2;

    private final DynamicObject bill;
    private final Map<String, Object> cache;

    /**
     * The cache is shared by the bills of one batch and keeps the exchange rates already looked up.
     */
    public ExportDeclarationAlgorithmForOp(DynamicObject bill, Map<String, Object> cache) {
        this.bill = bill;
        this.cache = cache;
    }

    public void calculate() {
        DynamicObjectCollection entries = bill.getDynamicObjectCollection(ENTRYENTITY);
        if (entries.isEmpty()) {
            return;
        }
        BigDecimal totalPrice = BigDecimal.ZERO;
        for (DynamicObject entry : entries) {
            totalPrice = totalPrice.add(zeroIfNull(entry.getBigDecimal("totalprice")));
        }
        spread(entries, totalPrice, "freightamount", "yfAmount");
        spread(entries, totalPrice, "premiumamount", "bfAmount");
        spread(entries, totalPrice, "sundryamount", "zfAmount");

        BigDecimal rate = getUsdRate();
        for (DynamicObject entry : entries) {
            if (rate != null) {
                BigDecimal fob = zeroIfNull(entry.getBigDecimal("totalprice"))
                        .subtract(entry.getBigDecimal("yfAmount"))
                        .subtract(entry.getBigDecimal("bfAmount"))
                        .subtract(entry.getBigDecimal("zfAmount"));
                entry.set("mylaj", fob.multiply(rate).setScale(SCALE, RoundingMode.HALF_UP));
            } else if (entry.getBigDecimal("mylaj") == null) {
                // No rate: the stored value stays; an empty one becomes zero.
                entry.set("mylaj", BigDecimal.ZERO);
            }
        }
    }

    /**
     * Shares the bill's fee over the rows in proportion to their total price; the last row takes
     * what is left, so the rows add up to the fee exactly. An empty fee is stored as zero.
     */
    private void spread(DynamicObjectCollection entries, BigDecimal totalPrice, String billField, String entryField) {
        BigDecimal amount = bill.getBigDecimal(billField);
        if (amount == null) {
            amount = BigDecimal.ZERO;
            bill.set(billField, amount);
        }
        BigDecimal rest = amount;
        for (int i = 0; i < entries.size(); i++) {
            DynamicObject entry = entries.get(i);
            BigDecimal share;
            if (i == entries.size() - 1) {
                share = rest;
            } else if (totalPrice.signum() == 0) {
                share = BigDecimal.ZERO.setScale(SCALE);
            } else {
                share = amount.multiply(zeroIfNull(entry.getBigDecimal("totalprice")))
                        .divide(totalPrice, SCALE, RoundingMode.HALF_UP);
            }
            entry.set(entryField, share);
            rest = rest.subtract(share);
        }
    }

    /**
     * The US dollar rate of the bill's currency on its declaration date: 1 for US dollars, else the
     * latest rate that took effect on or before that date; null when there is none.
     */
    private BigDecimal getUsdRate() {
        String currency = bill.getString("currency.number");
        if (currency == null) {
            return null;
        }
        if (USD.equalsIgnoreCase(currency)) {
            return BigDecimal.ONE;
        }
        Date date = bill.getDate("declarationdate");
        if (date == null) {
            return null;
        }
        String key = "usdrate_" + currency + "_" + date.getTime();
        if (cache.containsKey(key)) {
            return (BigDecimal) cache.get(key);
        }
        QFilter filter = new QFilter("currency.number", QCP.equals, currency);
        filter.and("effectdate", "<=", date);
        DynamicObject latest = null;
        for (DynamicObject row : QueryServiceHelper.query("bd_exrate", "usdrate,effectdate", filter.toArray())) {
            if (latest == null || row.getDate("effectdate").after(latest.getDate("effectdate"))) {
                latest = row;
            }
        }
        BigDecimal rate = latest == null ? null : latest.getBigDecimal("usdrate");
        cache.put(key, rate);
        return rate;
    }

    private static BigDecimal zeroIfNull(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
