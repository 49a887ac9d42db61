/*
 * Validates reference tax-rate records of tdm_ref_taxrate. When validators are added it queries
 * the enabled taxation systems, tax categories, tax area groups and industry codes once. An
 * anonymous validator captures their ids plus each category's taxation system. For each entity the
 * validator checks date order and rate order, overlap with other reference rates for the same four
 * references, that each reference is enabled, and that the category belongs to the chosen taxation
 * system. It stops at the first failure, so each entity gets at most one error.
 */
package kd.taxc.tdm.opplugin.avgtaxrate;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

public class AvgTaxRateOp extends AbstractOperationServicePlugIn {


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The same enable=true filter is reused for all four lookups.
        QFilter filter = new QFilter("enable", "=", true);
        DynamicObjectCollection taxationsys = QueryServiceHelper.query("bd_taxationsys", "id,enable", filter.toArray());
        List<Long> taxationsysIds = taxationsys.stream().map(m -> m.getLong("id")).distinct().collect(Collectors.toList());

        DynamicObjectCollection taxcategorys = QueryServiceHelper.query("bd_taxcategory", "id,enable,taxationsysid", filter.toArray());
        List<Long> taxcategoryIds = taxcategorys.stream().map(m -> m.getLong("id")).distinct().collect(Collectors.toList());
        // Maps each enabled category id to its taxation system id, keeping the first entry if an
        // id repeats.
        Map<Long, Long> categorySysIdMap = taxcategorys.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getLong("taxationsysid"), (k1, k2) -> k1));

        DynamicObjectCollection taxareagroups = QueryServiceHelper.query("bastax_taxareagroup", "id,enable", filter.toArray());
        List<Long> bastaxTaxareagroupIds = taxareagroups.stream().map(m -> m.getLong("id")).distinct().collect(Collectors.toList());

        DynamicObjectCollection industrycodes = QueryServiceHelper.query("tpo_tcvat_industrycode", "id,enable", filter.toArray());
        List<Long> industrycodesIds = industrycodes.stream().map(m -> m.getLong("id")).distinct().collect(Collectors.toList());

        // The lookups above run once per onAddValidators, so every entity is checked against the
        // enabled state read at that moment.
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject dyo = dataEntity.getDataEntity();

                    long id = dyo.getLong("id");
                    Date activedate = dyo.getDate("activedate");
                    Date expdate = dyo.getDate("expdate");
                    BigDecimal minrate = dyo.getBigDecimal("minrate");
                    BigDecimal maxrate = dyo.getBigDecimal("maxrate");
                    // Equal dates fail too, so expdate must be strictly later than activedate;
                    // when either date is blank this check is skipped.
                    if (activedate != null && expdate != null && expdate.compareTo(activedate) <= 0) {
                        String msg = ResManager.loadKDString("失效日期需要大于生效日期。", "AvgTaxRateOp_0", "taxc-tdm-opplugin");
                        this.addErrorMessage(dataEntity, msg);
                        continue;
                    }

                    // Equal minimum and maximum rates are allowed; a blank rate skips the check.
                    if (minrate != null && maxrate != null && minrate.compareTo(maxrate) > 0) {
                        String msg = ResManager.loadKDString("最大税负率不能小于最小税负率。", "AvgTaxRateOp_1", "taxc-tdm-opplugin");
                        this.addErrorMessage(dataEntity, msg);
                        continue;
                    }

                    // Blank references come back as 0L through getLongValue, and the queries and
                    // checks below use that value.
                    Long taxationsys = getLongValue(dyo, "taxationsys");
                    Long taxcategory = getLongValue(dyo, "taxcategory");
                    Long taxareagroup = getLongValue(dyo, "taxareagroup");
                    Long industrycode = getLongValue(dyo, "industrycode");

                    QFilter filter = new QFilter("taxationsys", "=", taxationsys)
                            .and("taxareagroup", "=", taxareagroup)
                            .and("industrycode", "=", industrycode)
                            .and("taxcategory", "=", taxcategory)
                            .and("id", "!=", id);
                    // Other reference rates with the same four references, this record excluded by
                    // id, are the ones its dates must not overlap.
                    DynamicObjectCollection refTaxrateList = QueryServiceHelper.query("tdm_ref_taxrate", "number,activedate,expdate", filter.toArray());
                    boolean checkDate = checkDate(refTaxrateList, activedate, expdate);
                    if (!checkDate) {
                        String msg = ResManager.loadKDString("同一个有效期内，不能设置两个参考税负率。", "AvgTaxRateOp_2", "taxc-tdm-opplugin");
                        this.addErrorMessage(dataEntity, msg);
                        continue;
                    }


                    // A blank taxation system (0L) is never among the enabled ids, so it fails
                    // here; the category and area group checks below treat 0L the same way.
                    if (!taxationsysIds.contains(taxationsys)) {
                        String msg = ResManager.loadKDString("税收制度不可用。", "AvgTaxRateOp_3", "taxc-tdm-opplugin");
                        this.addErrorMessage(dataEntity, msg);
                        continue;
                    }

                    if (!taxcategoryIds.contains(taxcategory)) {
                        String msg = ResManager.loadKDString("税种不可用。", "AvgTaxRateOp_4", "taxc-tdm-opplugin");
                        this.addErrorMessage(dataEntity, msg);
                        continue;
                    }

                    if (!bastaxTaxareagroupIds.contains(taxareagroup)) {
                        String msg = ResManager.loadKDString("税收辖区不可用。", "AvgTaxRateOp_5", "taxc-tdm-opplugin");
                        this.addErrorMessage(dataEntity, msg);
                        continue;
                    }

                    // Industry is optional: 0L skips the check, unlike the three references above.
                    if (industrycode != 0L && !industrycodesIds.contains(industrycode)) {
                        String msg = ResManager.loadKDString("行业不可用。", "AvgTaxRateOp_6", "taxc-tdm-opplugin");
                        this.addErrorMessage(dataEntity, msg);
                        continue;
                    }

                    // Example: if category 5 belongs to system 1 and the record selects system 2,
                    // the stored 1 does not equal 2 and the pair is rejected.
                    if (!categorySysIdMap.getOrDefault(taxcategory, 0L).equals(taxationsys)) {
                        String msg = ResManager.loadKDString("税收制度与税种不匹配。", "AvgTaxRateOp_7", "taxc-tdm-opplugin");
                        this.addErrorMessage(dataEntity, msg);
                        continue;
                    }

                }
            }
        });
    }

    /**
     * True = no date conflicts,False = has date conflicts
     *
     * @param tdmRefTaxrateList
     * @param activedate
     * @param expdate
     * @return
     */
    private boolean checkDate(DynamicObjectCollection tdmRefTaxrateList, Date activedate, Date expdate) {
        // A null or empty list means there is nothing to conflict with.
        if (CollectionUtils.isEmpty(tdmRefTaxrateList)) {
            return true;
        }
        // Two ranges overlap when each begins on or before the other ends, and both conditions
        // below test exactly that.
        for (DynamicObject rate : tdmRefTaxrateList) {
            Date activedateDb = rate.getDate("activedate");
            Date expdateDb = rate.getDate("expdate");

            // Boundaries are inclusive. For example, an existing range of day 1–10 conflicts with
            // a new range of day 10–20, but not with day 11–20.
            // A blank date leaves its end of the range open.
            if ((activedateDb == null || expdate == null || activedateDb.compareTo(expdate) <= 0)
                    && (expdateDb == null || activedate == null || expdateDb.compareTo(activedate) >= 0)) {
                // The first overlapping record ends the scan; only whether a conflict exists is
                // reported, not which record.
                return false;
            }
        }
        return true;
    }

    /**
     * Turns a reference field into an id: a DynamicObject gives its id, a Long is returned as it
     * is, and null or any other type yields 0L, which callers treat as blank.
     */
    private Long getLongValue(DynamicObject dyo, String filed) {
        Object o = dyo.get(filed);
        if (o == null) {
            return 0L;
        }
        if (o instanceof DynamicObject) {
            return ((DynamicObject) o).getLong("id");
        }
        if (o instanceof Long) {
            return (Long) o;
        }
        return 0L;
    }
}
