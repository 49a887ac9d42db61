/*
 * Batch import plugin for declarations that screens each imported bill before the standard save. A
 * bill is dropped with a logged failure in three cases: its org is not an available tax main, or
 * an entry row has an hscode but the declaration date is blank or unparsable, or that hscode has
 * no match valid on the date. Surviving rows get their hscode replaced by an id reference, and
 * unwriteoffqty set from a positive tradeqty. Hscode lookups are cached by number and date across
 * the whole batch.
 */
package kd.taxc.tdm.opplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.hscode.HscodeDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;

public class ExportDeclarationImportPlugin extends BatchImportPlugin {

	@Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        // An explicit iterator lets failing bills be removed from billdatas during the loop, so
        // removed bills never reach super.beforeSave.
        Iterator<ImportBillData> it = billdatas.iterator();
        // Shared by all bills in this call, so a repeated hscode and date pair is looked up once.
        Map<String, DynamicObject> taxcHsCodeCache = new HashMap<>();
        while (it.hasNext()) {
            ImportBillData data = it.next();
            int index = data.getStartIndex();
            // 校验税务组织是否可用
            JSONObject org = data.getData().getJSONObject("org");
            // A bill without org skips this check.
            if (org != null && !TaxcMainDataServiceHelper.isTaxcMainByOrgNum(org.getString("number")).getData()) {
                logger.log(index, ResManager.loadKDString("当前税务组织未审核或不可用，无法引入数据。",
                        "ExportDeclarationImportPlugin_0", "taxc-tdm-opplugin")).fail();
                it.remove();
                continue;
            }
            JSONArray entities = data.getData().getJSONArray("entryentity");
            if (entities != null && entities.size() > 0) {
                for (int i = 0; i < entities.size(); i++) {
                    JSONObject obj = entities.getJSONObject(i);
                    JSONObject hscodeobj = obj.getJSONObject("hscode");
                    if (hscodeobj != null) {
                        String hscode = hscodeobj.getString("number");
                        // The date is checked only when a row has an hscode. A bill whose rows all
                        // lack hscode is never checked for a date.
                        if (StringUtils.isBlank(data.getData().get("declarationdate"))) {
                            logger.log(index, ResManager.loadKDString("申报日期不能为空。",
                                    "ExportDeclarationImportPlugin_2", "taxc-tdm-opplugin")).fail();
                            it.remove();
                            // Every failure breaks out of the row loop right after it.remove(). A
                            // second remove for the same bill would throw IllegalStateException,
                            // and the remaining rows of a dropped bill need no work.
                            break;
                        }
                        Date declarationdate;
                        try {
                            declarationdate = data.getData().getDate("declarationdate");
                        } catch (Exception e) {
                            logger.log(index, ResManager.loadKDString("申报日期格式错误。",
                                    "ExportDeclarationImportPlugin_3", "taxc-tdm-opplugin")).fail();
                            it.remove();
                            break;
                        }
                        // On a match, the row's hscode object is replaced by one that refers to
                        // the record by id.
                        JSONObject itemobj = queryHscode(hscode, declarationdate, taxcHsCodeCache);
                        if (itemobj == null) {
                            logger.log(index, ResManager.loadKDString("商品编码在有效期范围内未匹配到数据。",
                                    "ExportDeclarationImportPlugin_1", "taxc-tdm-opplugin")).fail();
                            it.remove();
                            break;
                        } else
                            obj.put("hscode", itemobj);
                    }
                    // This runs for every row, including rows without hscode. A zero, negative or
                    // missing tradeqty leaves unwriteoffqty as imported.
                    BigDecimal tradeqty = obj.getBigDecimal("tradeqty"); //交易计量单位数量
                    if(tradeqty != null && tradeqty.compareTo(BigDecimal.ZERO) > 0){
                        obj.put("unwriteoffqty", tradeqty);
                    }
                }
            }
        }
        super.beforeSave(billdatas, logger);
    }
    /**
     * 批量导入
     */
    @Override
    protected boolean isForceBatch() {
        return true;    //启用批量导入
    }

    /**
     * Returns null when either input is null or no valid hscode is found, and the caller treats
     * null as a failure.
     */
    private JSONObject queryHscode(String hscode, Date date, Map<String, DynamicObject> taxcHsCodeCache) {
        if (hscode == null || date == null) {
            return null;
        }
        DynamicObject obj = getTaxcHsCodeFromCache(hscode, date, taxcHsCodeCache);
        if (obj != null) {
            JSONObject hsobj = new JSONObject();
            hsobj.put("importprop", "id");
            hsobj.put("id", obj.getLong("id"));
            return hsobj;
        } else
            return null;
    }

    /**
     * The key joins the number with the date's year, month and day, so the same hscode on two
     * different dates is queried separately. Only successful lookups are stored, so a number with
     * no match is queried again for each row that uses it.
     */
    private DynamicObject getTaxcHsCodeFromCache(String number, Date date, Map<String, DynamicObject> taxcHsCodeCache) {
        String key = String.format("%1$s.%2$tY-%2$tm-%2$te", number, date, taxcHsCodeCache);
        DynamicObject taxcHsCode = taxcHsCodeCache.get(key);
        if (taxcHsCode == null) {
            List<String> numbers = new ArrayList<String>();
            numbers.add(number);
            TaxResult<List<DynamicObject>> taxResult = HscodeDataServiceHelper.queryTaxcHscodeByNumbers(numbers, date);
            if (taxResult != null && taxResult.isSuccess()) {
                List<DynamicObject> data = taxResult.getData();
                if (data != null && data.size() > 0) {
                    // When several records come back, only the first is used.
                    taxcHsCode = data.get(0);
                    taxcHsCodeCache.put(key, taxcHsCode);
                }
            }
        }
        return taxcHsCode;
    }

}
