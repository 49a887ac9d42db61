/*
 * Post-processes imported development land information before the rows are saved. It totals each
 * entry row, copies the amounts of the entry with the latest bgdjsq date onto the header, and
 * checks that each row's stage belongs to the stated tax project. The first pass over billdatas
 * also collects stage numbers, so a single query can fetch every stage. The second pass uses that
 * lookup, logs an error and drops each row that fails, writes the matched stage id into the row,
 * and then lets the base class save.
 */
package kd.taxc.tdm.opplugin.realestateRevCost;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.license.plugin.common.AbstractLicenseCheckBatchImportPlugin;

/**
 * 扣除项目：开发土地信息导入后处理插件
 * 1、通过 工程项目分期、税务项目，校验关联关系
 */
public class DevLandInfoImportPlugin extends AbstractLicenseCheckBatchImportPlugin {

    @Override
    public String getDefaultKeyFields()
    {
        return "org,project,stage"; // 保存时以组织+工程项目+工程项目分期作为重复判断的依据
    }

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        // 计算分录各行的字段值
        HashSet<String> stageNumbers = new HashSet<>();
        for (Iterator<ImportBillData> iterator = billdatas.iterator(); iterator.hasNext();) {
            ImportBillData importBillData = iterator.next();
            JSONObject bill = importBillData.getData();
            // entryentity must be present, because the inner loop iterates over it directly.
            JSONArray entryentity = (JSONArray) bill.get("entryentity");
            JSONObject stage = (JSONObject) importBillData.getData().get("stage");
            if (stage != null) {
                stageNumbers.add(stage.getString("number"));
            }
            // Tracks the entry with the latest bgdjsq date; it starts as the first entry, and on a
            // tie the earlier entry is kept.
            JSONObject maxDjsjObj = null;
            for (Object obj : entryentity) {
                JSONObject jsonObject = (JSONObject) obj;
                if (maxDjsjObj == null) {
                    maxDjsjObj = jsonObject;
                } else {
                    Date bgdjsq = jsonObject.getDate("bgdjsq");
                    Date maxBgdjsq = maxDjsjObj.getDate("bgdjsq");
                    // An entry with a date replaces a current choice that has no date, but an
                    // entry without a date never replaces one that has a date. Example: with dates
                    // absent, D2 and D1 where D1 is before D2, the second entry is chosen.
                    if (maxBgdjsq == null && bgdjsq != null) {
                        maxDjsjObj = jsonObject;
                    } else if (maxBgdjsq != null && bgdjsq != null && maxBgdjsq.compareTo(bgdjsq) < 0) {
                        maxDjsjObj = jsonObject;
                    }
                }

                // A missing amount counts as zero, but a non-numeric string makes the BigDecimal
                // constructor throw.
                BigDecimal yxpjtdcrj1 = jsonObject.getString("yxpjtdcrj1") == null ? BigDecimal.ZERO : new BigDecimal(jsonObject.getString("yxpjtdcrj1"));
                BigDecimal yxpjqqkffy1 = jsonObject.getString("yxpjqqkffy1") == null ? BigDecimal.ZERO : new BigDecimal(jsonObject.getString("yxpjqqkffy1"));
                BigDecimal cqbck1 = jsonObject.getString("cqbck1") == null ? BigDecimal.ZERO : new BigDecimal(jsonObject.getString("cqbck1"));
                BigDecimal qtzctz1 = jsonObject.getString("qtzctz1") == null ? BigDecimal.ZERO : new BigDecimal(jsonObject.getString("qtzctz1"));
                // The row total is the sum of the four amounts, for example 100 + 20 + 0 + 5 =
                // 125, stored as plain text.
                BigDecimal yxdjtdjkhj1 = yxpjtdcrj1.add(yxpjqqkffy1).add(cqbck1).add(qtzctz1);
                jsonObject.put("yxdjtdjkhj1", yxdjtdjkhj1.toPlainString());
            }
            // 更新主表
            if (maxDjsjObj != null) {
                // Recomputes the chosen entry's amounts from its fields, giving the same sum that
                // the loop stored.
                BigDecimal yxpjtdcrj1 = maxDjsjObj.getString("yxpjtdcrj1") == null ? BigDecimal.ZERO : new BigDecimal(maxDjsjObj.getString("yxpjtdcrj1"));
                BigDecimal yxpjqqkffy1 = maxDjsjObj.getString("yxpjqqkffy1") == null ? BigDecimal.ZERO : new BigDecimal(maxDjsjObj.getString("yxpjqqkffy1"));
                BigDecimal cqbck1 = maxDjsjObj.getString("cqbck1") == null ? BigDecimal.ZERO : new BigDecimal(maxDjsjObj.getString("cqbck1"));
                BigDecimal qtzctz1 = maxDjsjObj.getString("qtzctz1") == null ? BigDecimal.ZERO : new BigDecimal(maxDjsjObj.getString("qtzctz1"));
                BigDecimal yxdjtdjkhj1 = yxpjtdcrj1.add(yxpjqqkffy1).add(cqbck1).add(qtzctz1);
                // Each header amount takes the value of the matching entry field whose name ends
                // in "1".
                bill.put("yxpjtdcrj", yxpjtdcrj1.toPlainString());
                bill.put("yxpjqqkffy", yxpjqqkffy1.toPlainString());
                bill.put("cqbck", cqbck1.toPlainString());
                bill.put("qtzctz", qtzctz1.toPlainString());
                bill.put("yxdjtdjkhj", yxdjtdjkhj1.toPlainString());
                // dsjrzksmj is copied from the chosen entry but is not part of the total.
                BigDecimal dsjrzksmj1 = maxDjsjObj.getString("dsjrzksmj1") == null ? BigDecimal.ZERO : new BigDecimal(maxDjsjObj.getString("dsjrzksmj1"));
                bill.put("dsjrzksmj", dsjrzksmj1.toPlainString());
            }
        }
        // 查询分期对应的税务项目
        DynamicObjectCollection stageQuery = QueryServiceHelper.query("bastax_stage",
                "number,name,id,taxproject.number",
                new QFilter[]{new QFilter("number", "in", stageNumbers)});
        // Groups stages by number, so one number can map to several stages that have different tax
        // projects.
        Map<String, List<DynamicObject>> stagenumberGroup = stageQuery.stream().collect(Collectors.groupingBy(item -> item.getString("number")));

        for (Iterator<ImportBillData> iterator = billdatas.iterator(); iterator.hasNext();) {
            ImportBillData importBillData = iterator.next();
            // The start index identifies the source row in the import log.
            int index = importBillData.getStartIndex();
            JSONObject project = (JSONObject) importBillData.getData().get("project");
            JSONObject stage = (JSONObject) importBillData.getData().get("stage");
            // Rows without a project or a stage skip the relation check and stay in the batch.
            if(stage == null || project == null){
                continue;
            }
            String projectnumber = project.getString("number");
            String stagenumber = stage.getString("number");
            List<DynamicObject> projects = stagenumberGroup.get(stagenumber);
            // A stage number that the bastax_stage query did not return fails the row.
            if (projects == null) {
                logger.log(index, String.format(ResManager.loadKDString("此工程项目分期编码在系统中不存在，请检查。",
                        "DevLandInfoImportPlugin_1", "taxc-tdm-opplugin"))).fail();
                // Removing through the iterator drops the row from billdatas, so it is not saved.
                iterator.remove();
                continue;
            }

            // Picks the first stage with this number whose tax project number equals the row's
            // project number.
            Optional<DynamicObject> first = projects.stream().filter(item -> {
                return Objects.equals(item.getString("taxproject.number"), projectnumber);
            }).findFirst();
            if (!first.isPresent()) {
                logger.log(index, String.format(ResManager.loadKDString("此工程项目分期与填写的税务项目不匹配，请检查。",
                        "DevLandInfoImportPlugin_0", "taxc-tdm-opplugin"))).fail();
                iterator.remove();
                continue;
            }
            // Writes the matched stage id into the row, so the save uses that exact stage.
            stage.put("id", first.get().getLong("id"));

        }
        // Called last, so the base class receives only the rows that were kept.
        super.beforeSave(billdatas, logger);
    }

    public String getAppId()
    {
        return "tcvat";
    }
}
