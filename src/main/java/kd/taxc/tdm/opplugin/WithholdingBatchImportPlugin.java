/*
 * Screens imported withholding bills before they are saved and rewrites the rows that pass into
 * the stored form. beforeSave walks the batch with one iterator. For each row it resolves the tax
 * organization number to an id, caching it in orgMap. It then checks that the actualpayment values
 * of withholdingitems add up to the header amount, and that the organization's taxpayer record is
 * a taxpayer with a name and an identification number. A row that fails any check is logged as
 * failed at its start index and dropped through remove, so later checks never see it. Rows that
 * pass get fixed source, status, bill number, period and taxpayer fields.
 */
package kd.taxc.tdm.opplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tdm.common.helper.OrgServiceHelper;
import kd.taxc.tdm.common.util.TreeUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @decription: 代扣代缴拓展批量导入插件
 */
public class WithholdingBatchImportPlugin extends BatchImportPlugin {

    /**
     * Maps an organization number to its id for the life of this plugin instance, so a number
     * repeated across rows triggers one lookup. Numbers that resolve to nothing or to id 0 are
     * never stored and are queried again each time they appear.
     */
    private Map<String, Long> orgMap = new HashMap<>();
    private static final String TAXPAYERNAME = "taxpayername";
    private static final String TAXPAYERNUMBER = "taxpayernumber";
    private static final String BASTAX_TAXORG = "bastax_taxorg";
    @Override
    protected void beforeSave(List<ImportBillData> datas, ImportLogger logger) {
        super.beforeSave(datas, logger);
        Iterator<ImportBillData> iterator = datas.iterator();
        while (iterator.hasNext()) {
            ImportBillData data = iterator.next();
            // The org column arrives as a nested JSON object, and only its number is used to find
            // the organization.
            String orgNumber = (String) ((Map) data.getData().getJSONObject("org")).get("number");
            Long orgId = orgMap.get(orgNumber);
            // The row's start index in the import file, so each failure message points at the
            // source row.
            Integer index = data.getStartIndex();
            if (orgId == null) {
                DynamicObjectCollection col = OrgServiceHelper.queryOrgListByCondition(TreeUtils.convertParam("number", orgNumber));
                if (col == null || col.size() <= 0) {
                    logger.log(index, String.format(ResManager.loadKDString("税务组织%1$s数据不存在", "WithholdingBatchImportPlugin_0", "taxc-tdm-opplugin"), orgNumber)).fail();
                    remove(datas, iterator);
                    continue;
                } else {
                    // Only the first match is taken, and an id of 0 is treated the same as no
                    // match at all.
                    orgId = col.get(0).getLong("id");
                    if (orgId == 0) {
                        logger.log(index, String.format(ResManager.loadKDString("税务组织%1$s数据不存在", "WithholdingBatchImportPlugin_0", "taxc-tdm-opplugin"), orgNumber)).fail();
                        remove(datas, iterator);
                        continue;
                    }
                    orgMap.put(orgNumber, orgId);
                }
            }
            //判断金额合计正确性
            //1.获取明细条数
            JSONArray withholdingitems = data.getData().getJSONArray("withholdingitems");
            int items = data.getData().getJSONArray("withholdingitems").size();
            BigDecimal amount = new BigDecimal("0");
            // Each item is turned into a plain Map by a JSON round trip to read actualpayment. For
            // example, items 100 and 50.25 sum to 150.25, which must then equal the header amount.
            for (int i=0;i<items;i++) {
                Object item = withholdingitems.get(i);
                Map map = JSONObject.parseObject(JSONObject.toJSONString(item), Map.class);
                String actualpayment = map.get("actualpayment").toString();
                amount = amount.add(new BigDecimal(actualpayment));
            }
            // Compared as numbers, so items 10.5 and 0.50 match an amount of "11" or 11.
            if (amount.compareTo(data.getData().getBigDecimal("amount")) != 0) {
                logger.log(index,  String.format(ResManager.loadKDString("%1$s金额合计输入错误", "WithholdingBatchImportPlugin_1", "taxc-tdm-opplugin"), data.getData().get("amount").toString())).fail();
                remove(datas, iterator);
                continue;
            }
            // 是否独立纳税人
            QFilter orgNumberFilter = new QFilter("org.number", "=", orgNumber);
            // 查询纳税人信息
            DynamicObject taxpayerObject = QueryServiceHelper.queryOne(BASTAX_TAXORG, "istaxpayer,org.id,taxpayer as taxpayername,unifiedsocialcode as taxpayernumber", new QFilter[]{orgNumberFilter});
            // 非独立纳税人 则不能录入
            if (!taxpayerObject.getBoolean("istaxpayer")) {
                // The taxpayer record comes from bastax_taxorg by organization number, with
                // taxpayer and unifiedsocialcode aliased to the two constant field names used in
                // the checks that follow.
                logger.log(index, ResManager.loadKDString("无法引入非纳税主体的代扣代缴凭证。", "WithholdingBatchImportPlugin_2", "taxc-tdm-opplugin")).fail();
                remove(datas, iterator);
                continue;
            }
            // 未维护纳税人名称，纳税人识别号
            if (taxpayerObject.getString(TAXPAYERNAME).equals("") && taxpayerObject.getString(TAXPAYERNUMBER).equals("")) {
                // The three blank checks split the cases so the message names exactly what is
                // missing: both fields, only the name, or only the identification number. A row
                // with both filled passes all three.
                logger.log(index, ResManager.loadKDString("请前往“基础设置>税务组织管理>税务组织信息”点击“编码”，在税务组织信息弹窗中维护纳税人名称和纳税人识别号。", "WithholdingBatchImportPlugin_3", "taxc-tdm-opplugin")).fail();
                remove(datas, iterator);
                continue;
            }
            // 未维护纳税人名称
            if (taxpayerObject.getString(TAXPAYERNAME).equals("") && !taxpayerObject.getString(TAXPAYERNUMBER).equals("")) {
                logger.log(index, ResManager.loadKDString("请前往“基础设置>税务组织管理>税务组织信息”点击“编码”，在税务组织信息弹窗中维护纳税人名称。", "WithholdingBatchImportPlugin_4", "taxc-tdm-opplugin")).fail();
                remove(datas, iterator);
                continue;
            }
            // 未维护纳税人识别号
            if (!taxpayerObject.getString(TAXPAYERNAME).equals("") && taxpayerObject.getString(TAXPAYERNUMBER).equals("")) {
                logger.log(index, ResManager.loadKDString("请前往“基础设置>税务组织管理>税务组织信息”点击“编码”，在税务组织信息弹窗中维护纳税人识别号。", "WithholdingBatchImportPlugin_5", "taxc-tdm-opplugin")).fail();
                remove(datas, iterator);
                continue;
            }


            //构建分录数据用的map数据
            HashMap<String, Object> dataMap = JSONObject.parseObject(JSONObject.toJSONString(data.getData()), HashMap.class);
            dataMap.put("datasource", "2");
            // The bill number is the file's taxcode. String.valueOf turns a missing value into the
            // text null rather than failing.
            dataMap.put("billno", String.valueOf(data.getData().get("taxcode")));
            dataMap.put("period", data.getData().get("period").toString());
            dataMap.put("sourcesys", ResManager.loadKDString("苍穹", "WithholdingBatchImportPlugin_6", "taxc-tdm-opplugin"));
            dataMap.put("billstatus", "C");
            dataMap.put("taxpayername", taxpayerObject.getString(TAXPAYERNAME));
            dataMap.put("taxpayernumber", taxpayerObject.getString(TAXPAYERNUMBER));
            data.setData(JSONObject.parseObject(JSONObject.toJSON(dataMap).toString()));
        }
    }

    /**
     * Removes the current row through the iterator, which keeps the while loop in beforeSave
     * valid. The list is never empty at this point because the iterator has just returned a row,
     * so the removal always happens.
     */
    private void remove(List<ImportBillData> data, Iterator<ImportBillData> iterator) {
        boolean notEmpty = ObjectUtils.isNotEmpty(data);
        if (notEmpty) {
            iterator.remove();
        }
    }
}
