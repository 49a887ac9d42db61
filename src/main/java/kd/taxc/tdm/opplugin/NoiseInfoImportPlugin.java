/*
 * Validates each imported noise-emission row before the batch save and fills in derived tax
 * fields. save runs validBillData on every row. Any row whose message ends up non-empty is logged
 * as failed and removed, so only rows with an empty message reach super.save. validBillData
 * checks, in order, the license, the tax organisation, the tax-source record, duplicates and
 * non-negative values, and stops at the first failure. It then computes exceedance in fbMonitor,
 * sets multipliers in setDefaultData and prices each entry in checkFBexc. These later steps append
 * to the same message, so a row can be filled in and still be dropped.
 */
package kd.taxc.tdm.opplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.tdm.common.helper.LicenseCheckServiceHelper;
import kd.taxc.tdm.common.util.DateUtils;

/**
 * @Description 环境保护税-声源排放信息Import
 */
public class NoiseInfoImportPlugin extends BatchImportPlugin {

    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        //校验单据数据，导入失败数据不提交
        Iterator<ImportBillData> iterator = rowdatas.iterator();
        // An explicit iterator is needed so that failed rows can be removed during the loop;
        // removing from the list inside a for-each would throw ConcurrentModificationException.
        while (iterator.hasNext()) {
            // A new builder for each row keeps one row's errors from failing the rows after it.
            StringBuilder message = new StringBuilder();
            ImportBillData data = iterator.next();
            validBillData(data, message);

            if (StringUtils.isNotBlank(message.toString())) {
                logger.log(data.getStartIndex(), message.toString()).fail();
                iterator.remove();
            }
        }

        return super.save(rowdatas, logger);
    }

    private void validBillData(ImportBillData data, StringBuilder message) {
        // The org object is read without a null check, so each row must carry an org with a
        // number.
        String org = data.getData().getJSONObject("org").getString("number");

        //校验组织是否开启税务云许可
        DynamicObject dynamicObject = loadTaxMain(org);
        // When no tax main record matches the number, the license check is skipped and validOrg
        // alone decides whether the organisation is accepted.
        if (dynamicObject != null) {
            boolean notAuthorize = LicenseCheckServiceHelper.check(dynamicObject.getLong("orgid"), null, "tcret");
            if (notAuthorize) {
                message.append(String.format(ResManager.loadKDString("%s组织未激活税务云许可", "NoiseInfoImportPlugin_0", "taxc-tdm-opplugin"),org));
                return;
            }
        }

        //校验税务组织
        Long orgid = validOrg(org, message);
        // validOrg has already appended the reason when it returns null.
        if (null == orgid) return;

        if (!TaxcMainDataServiceHelper.isTaxcMainByOrgId(orgid).isSuccess()) {
            message.append(String.format(ResManager.loadKDString("税务组织未审核或不可用，无法引入数据：编码%s", "NoiseInfoImportPlugin_1", "taxc-tdm-opplugin"), org));
            return;
        }

        DynamicObject source = sourceNumber(data.getData(), orgid, message);
        if (null == source) return;

        //设置主管税务机关，数据来源
        JSONObject pfksszgswjg = new JSONObject();
        pfksszgswjg.put("importprop", "id");
        pfksszgswjg.put("id", source.get("pfksszgswjg"));
        data.getData().put("taxauthority", pfksszgswjg);
        data.getData().put("datasource", "2");

        // isPresent returns true for a duplicate and also for any negative standard or decibel
        // value, so the arithmetic below only runs on non-negative input.
        boolean present = isPresent(data, orgid, source, message);
        if (present) return;
        // The order matters: checkFBexc reads cbfbs written by fbMonitor and jsyj written by
        // setDefaultData.
        fbMonitor(data.getData(), message);
        setDefaultData(data);
        checkFBexc(data, message);

    }

    private boolean isPresent(ImportBillData data, Long org, DynamicObject source, StringBuilder message) {
        // A duplicate is a tdm_noise_info record with the same organisation, tax source id, outlet
        // number and month.
        QFilter filter = new QFilter("org", "=", org).and("sourcenumber", "=", source.getLong("id"))
                .and("sourcenumber.pfknum", "=", data.getData().getJSONObject("sourcenumber").getString("pfknum"))
                .and("month", "=", data.getData().getDate("month"));

        if (QueryServiceHelper.exists("tdm_noise_info", new QFilter[]{filter})) {
            message.append(ResManager.loadKDString("已存在相同数据，请查看已录入信息。", "NoiseInfoImportPlugin_2", "taxc-tdm-opplugin"));
            return true;
        }

        // getIntValue reads a missing value as 0, so a blank standard passes this check.
        if (data.getData().getIntValue("zjstand") < 0) {
            message.append(ResManager.loadKDString("“标准值-昼间”应为大于等于0的数值。", "NoiseInfoImportPlugin_3", "taxc-tdm-opplugin"));
            return true;
        }

        if (data.getData().getIntValue("yjstand") < 0) {
            message.append(ResManager.loadKDString("“标准值-夜间”应为大于等于0的数值。", "NoiseInfoImportPlugin_4", "taxc-tdm-opplugin"));
            return true;
        }

        JSONArray entryentity = data.getData().getJSONArray("entryentity");
        if (entryentity != null) {
            for (Object entry : entryentity) {
                JSONObject obj = (JSONObject) entry;
                if (obj.getIntValue("jcfbs") < 0) {
                    message.append(ResManager.loadKDString("“监测分贝数”应为大于等于0的数值。", "NoiseInfoImportPlugin_5", "taxc-tdm-opplugin"));
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Returns the bastax_taxorg id for the number only when the environmental-protection tax card
     * is enabled; otherwise it appends the reason and returns null.
     */
    private Long validOrg(String orgNumber, StringBuilder message) {
        //校验组织是否存在
        QFilter orgFilter = new QFilter("org.number", "=", orgNumber);
        DynamicObject org = QueryServiceHelper.queryOne("bastax_taxorg", "id", new QFilter[]{orgFilter});
        if (null == org) {
            message.append(String.format(ResManager.loadKDString("%s数据不存在或者不符合字段筛选条件", "NoiseInfoImportPlugin_6", "taxc-tdm-opplugin"), orgNumber));
            return null;
        }
        //判断环境保护税功能卡片是否维护
        TaxResult<Boolean> hbsCard = TaxcMainDataServiceHelper.isTaxcMainHjbhsEnableByOrgId(org.getLong("id"));
        // Both a null result and a false flag fail the row with the same card message.
        if (hbsCard != null && hbsCard.getData()) {
            return org.getLong("id");
        } else {
            message.append(String.format(ResManager.loadKDString("当前税务组织“%s”尚未启用环境保护税种卡片，请前往“基础资料>税务组织管理>纳税主体信息”的税种信息中进行配置。", "NoiseInfoImportPlugin_7", "taxc-tdm-opplugin"), orgNumber));
            return null;
        }
    }

    private DynamicObject sourceNumber(JSONObject data, Long org, StringBuilder message) {
        String sourceNumber = data.getJSONObject("sourcenumber").getString("number");
        Date month = data.getDate("month");
        // A missing outlet number becomes "", so the equals filter below only matches sources
        // whose pfknum is also empty.
        String pfknum = null == data.getJSONObject("sourcenumber").getString("pfknum") ? ""
                : data.getJSONObject("sourcenumber").getString("pfknum");

        QFilter filter = new QFilter("org", "=", org);
        filter.and(new QFilter("number", "=", sourceNumber));
        //污染物类别
        filter.and(new QFilter("entryentity.wrwlb", "=", 1215008151309769730L));

        // The sources are narrowed in three stages: those under the number, then those effective
        // in the month, then those with the row's outlet. Each empty stage gets its own message.
        DynamicObjectCollection source = QueryServiceHelper.query("tcret_pollution_basedata", "id,startdate,enddate,pfknum,pfksszgswjg ", new QFilter[]{filter});
        if (source.size() == 0) {
            message.append(ResManager.loadKDString("当前组织未录入该税源编号", "NoiseInfoImportPlugin_8", "taxc-tdm-opplugin"));
            return null;
        }
        // The validity window is widened to whole months: the start date moves to the first day of
        // its month and the end date to the last day of its month, so a source starting mid-month
        // still covers a row for that month.
        List<DynamicObject> collect = source.stream().filter(s ->
                DateUtils.isEffectiveDate(month, DateUtils.getFirstDateOfMonth(s.getDate("startdate")),
                        DateUtils.getLastDateOfMonth(s.getDate("enddate")))).collect(Collectors.toList());

        if (collect.size() == 0) {
            message.append(ResManager.loadKDString("该税源编号已失效，请重新录入", "NoiseInfoImportPlugin_9", "taxc-tdm-opplugin"));
            return null;
        }

        List<DynamicObject> pfknumSources = collect.stream().filter(c -> c.getString("pfknum").equals(pfknum)).collect(Collectors.toList());
        if (pfknumSources.size() == 0) {
            message.append(String.format(ResManager.loadKDString("当前税源%1$s不存在%2$s排放口编号", "NoiseInfoImportPlugin_10", "taxc-tdm-opplugin"), sourceNumber, pfknum));
            return null;
        }

        // When several sources match, the first one returned by the query is used.
        return pfknumSources.get(0);
    }

    /**
     * Exceedance is the monitored decibels minus the day or night standard. For example, 68
     * measured against a standard of 60 gives cbfbs 8. A period other than "day" or "night" leaves
     * cbfbs unset and fails the row.
     */
    private void fbMonitor(JSONObject data, StringBuilder message) {
        // The standards are parsed as integer text here. A decimal value makes Integer.parseInt
        // throw rather than add a row message.
        int zjstand = Integer.parseInt(data.getString("zjstand"));
        int yjstand = Integer.parseInt(data.getString("yjstand"));

        JSONArray entryentity = data.getJSONArray("entryentity");
        if (entryentity != null) {
            for (Object entry : entryentity) {
                JSONObject obj = (JSONObject) entry;
                String noisetime = obj.getString("zysd");
                int fbmonitor = Integer.parseInt(obj.getString("jcfbs"));

                // A null period is mapped to "", because switching on a null string throws
                // NullPointerException; it then falls to the default case.
                switch (noisetime == null ? "" : noisetime) {
                    case "day":
                        obj.put("cbfbs", fbmonitor - zjstand);
                        // A reading at or below the standard still gets cbfbs, zero or negative,
                        // but fails the row. For example, 58 against 60 gives -2 plus the
                        // not-exceeded message.
                        if (fbmonitor <= zjstand) {
                            message.append(ResManager.loadKDString("当前噪声源监测噪声未超过规定标准。", "NoiseInfoImportPlugin_11", "taxc-tdm-opplugin"));
                        }
                        break;
                    case "night":
                        obj.put("cbfbs", fbmonitor - yjstand);
                        if (fbmonitor <= yjstand) {
                            message.append(ResManager.loadKDString("当前噪声源监测噪声未超过规定标准。", "NoiseInfoImportPlugin_11", "taxc-tdm-opplugin"));
                        }
                        break;
                    default:
                        message.append(ResManager.loadKDString("噪声时段只能为昼间或夜间。", "NoiseInfoImportPlugin_14", "taxc-tdm-opplugin"));
                        break;
                }
            }
        }
    }

    /**
     * Sets the exceedance multipliers for each entry. cbbzswt true gives 0.5 and lcyszycb true
     * gives 2, and a missing flag counts as false. jsyj is their product at scale 2: both true
     * gives 1.00, only cbbzswt gives 0.50, only lcyszycb gives 2.00, and neither gives 1.00.
     */
    private void setDefaultData(ImportBillData data) {
        JSONArray entryentity = data.getData().getJSONArray("entryentity");
        if (entryentity != null) {
            for (Object entry : entryentity) {
                JSONObject obj = (JSONObject) entry;
                Boolean overlimit = obj.getBoolean("cbbzswt");
                BigDecimal cbbzswtrate;
                if(Boolean.TRUE.equals(overlimit)){
                    cbbzswtrate = new BigDecimal("0.5");
                }else{
                    cbbzswtrate = new BigDecimal("1");
                }

                Boolean multi = obj.getBoolean("lcyszycb");
                BigDecimal lcyszycbrate;
                if(Boolean.TRUE.equals(multi)){
                    lcyszycbrate = new BigDecimal("2");
                }else{
                    lcyszycbrate = new BigDecimal("1");
                }

                obj.put("cbbzswtrate", cbbzswtrate);
                obj.put("lcyszycbrate", lcyszycbrate);
                obj.put("jsyj", cbbzswtrate.multiply(lcyszycbrate).setScale(2, RoundingMode.HALF_UP));

            }
        }
    }

    private void checkFBexc(ImportBillData data, StringBuilder message) {
        //环保阀值维度基础数据
        QFilter f1 = new QFilter("number", "=", "zsse");
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("tpo_tcvat_assist_trees", "id", new QFilter[]{f1});

        // If the "zsse" tree node is absent, no entry is priced and the row is not failed.
        if(null == dynamicObject) return;

        Date month = data.getData().getDate("month");
        //税务辅助数据
        QFilter groupid = new QFilter("group", "=", dynamicObject.getLong("id"));
        // Together with the end-date filter, this keeps assist records whose validity overlaps the
        // month: they start on or before its last day and either end on or after its first day or
        // have no end date.
        QFilter startdate = new QFilter("entryentity.startdate", "<=", DateUtils.getLastDateOfMonth(month));
        QFilter enddate = new QFilter("entryentity.enddate", ">=", DateUtils.getFirstDateOfMonth(month))
                .or(QFilter.isNull("entryentity.enddate"));
        QFilter fstatus1 = new QFilter("entryentity.fstatus1", "=", "1");
        DynamicObjectCollection coll = QueryServiceHelper.query("tpo_tcvat_assist", "name,number,entryentity.fvalue1 as fvalue1", new QFilter[]{groupid, startdate, enddate, fstatus1});

        JSONArray entryentity = data.getData().getJSONArray("entryentity");
        if (entryentity != null) {
            for (Object entry : entryentity) {
                JSONObject obj = (JSONObject) entry;
                // An entry without cbfbs has already failed the row in fbMonitor.
                if (obj.get("cbfbs") == null) {
                    continue;
                }
                int result = Integer.parseInt(obj.getString("cbfbs"));
                // Exceedance is banded in steps of three decibels: 1–3 to zsse-001, 4–6 to 002,
                // 7–9 to 003, 10–12 to 004, 13–15 to 005, and 16 or more to 006. For example,
                // cbfbs 8 selects zsse-003. Zero or below gets no band and no tax fields.
                if (16 <= result) {
                    setValue(data, coll, "zsse-006", message,obj);
                } else if (13 <= result) {
                    setValue(data, coll, "zsse-005", message,obj);
                } else if (10 <= result) {
                    setValue(data, coll, "zsse-004", message,obj);
                } else if (7 <= result) {
                    setValue(data, coll, "zsse-003", message,obj);
                } else if (4 <= result) {
                    setValue(data, coll, "zsse-002", message,obj);
                } else if (1 <= result) {
                    setValue(data, coll, "zsse-001", message,obj);
                }
            }
        }

    }

    private void setValue(ImportBillData data, DynamicObjectCollection coll, String number, StringBuilder message, JSONObject entryItem) {
        // An empty collection fails every priced entry. A band code that is absent from a
        // non-empty collection leaves the entry unpriced and adds no message.
        if(coll.size() == 0){
            message.append(String.format(ResManager.loadKDString("当前税款所属月份 %1$s 不在“税务政策运维>其他税费>环保税>税务辅助数据” 中编码为%2$s税款的有效期内。",
                    "NoiseInfoImportPlugin_12", "taxc-tdm-opplugin"), data.getData().getString("month"), number));
            return;
        }
        Optional<DynamicObject> assist = coll.stream().filter(c -> number.equals(c.getString("number"))).findFirst();
        if(assist.isPresent()){
            DynamicObject object = assist.get();
            if(StringUtils.isBlank(object.getString("fvalue1"))){
                message.append(String.format(ResManager.loadKDString("单位税额的值不能为空，请前往“税务政策运维>其他税费>环保税>税务辅助数据” 中维护编码为%2$s记录的单位税额值。",
                        "NoiseInfoImportPlugin_13", "taxc-tdm-opplugin"), data.getData().getString("month"), number));
                return;
            }
            // fvalue1 must be numeric text, or the BigDecimal constructor throws.
            BigDecimal dwse = new BigDecimal(object.getString("fvalue1"));
            // setDefaultData stores jsyj as a BigDecimal, which is what makes this cast work for
            // entries it has processed.
            BigDecimal jsyj = entryItem.get("jsyj") == null ? BigDecimal.ZERO : (BigDecimal)entryItem.get("jsyj");
            // Payable tax is the basis times the unit tax, rounded half-up to two places. For
            // example, 2.00 × 700 gives 1400.00. Subtracting an already paid bqyjse of 400 leaves
            // bqybtse 1000.00, which can be negative.
            BigDecimal ynse = jsyj.multiply(dwse).setScale(2, RoundingMode.HALF_UP);
            BigDecimal bqyjse = new BigDecimal(entryItem.get("bqyjse") == null ? "0" : entryItem.getString("bqyjse"));
            BigDecimal bqybtse = ynse.subtract(bqyjse);
            entryItem.put("sm", object.getString("name"));
            entryItem.put("dwse", dwse);
            entryItem.put("ynse", ynse);
            entryItem.put("bqybtse", bqybtse);
        }

    }

    /**
     * Looks up tctb_tax_main by number and returns null when nothing matches; validBillData treats
     * that as "skip the license check".
     */
    public static DynamicObject loadTaxMain(String orgNumber) {
        QFilter orgFilter = new QFilter("number", "=", orgNumber);
        DynamicObject taxMain = QueryServiceHelper.queryOne("tctb_tax_main", "id,orgid",
                new QFilter[]{orgFilter});
        return taxMain;
    }

}
