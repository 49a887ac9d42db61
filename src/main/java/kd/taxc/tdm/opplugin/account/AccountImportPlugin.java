/*
 * Checks and rewrites imported account rows before the batch import saves them. Each row needs a
 * number and an organization. A single query against tdm_account, within the row's organization,
 * then looks for the row's own number and its parent's number. A row fails, is logged and is
 * dropped from the list if it repeats a stored number under the "new" strategy or names a parent
 * with no stored account. Rows that pass have their parent swapped for an id reference, get a
 * source-system value and go on to the base class save.
 */
package kd.taxc.tdm.opplugin.account;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AccountImportPlugin extends BatchImportPlugin {
    @Override
    public String getDefaultKeyFields() {
        // Key fields are given as a comma-separated list: organization plus number.
        return "org,number";
    }


    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        Map<String, Object> option = this.ctx.getOption();
        // If the option has no importtype entry this throws NullPointerException; any value other
        // than "new" skips the duplicate-number rejection below.
        String importType = option.get("importtype").toString();//选择的导入策略：new为新增
        Iterator<ImportBillData> it = billdatas.iterator();
        while (it.hasNext()) {
            ImportBillData data = it.next();
            int index = data.getStartIndex();
            String number = (String) data.getData().get("number");

            if (StringUtils.isBlank(number)) {
                logger.log(index, ResManager.loadKDString("科目编码不能为空。", "AccountImportPlugin_0", "taxc-tdm-opplugin")).fail();
                // Removing through the iterator drops the row from billdatas, so it never reaches
                // super.beforeSave, and avoids the ConcurrentModificationException a direct list
                // remove would raise mid-loop.
                it.remove();
                continue;
            }

            if (data.getData().get("org") == null) {
                logger.log(index, ResManager.loadKDString("核算组织不能为空。", "AccountImportPlugin_1", "taxc-tdm-opplugin")).fail();
                it.remove();
                continue;
            }

            // One query answers both the duplicate check and the parent check, because the filter
            // covers the row's number and its parent's number within the row's organization.
            List<QFilter> filters = getFilter(data);
            DynamicObjectCollection colls =
                    QueryServiceHelper.query("tdm_account", "id,number", filters.toArray(new QFilter[filters.size()]));
            if (colls != null && colls.size() > 0) {

                // The merge function keeps the first record when two share a number, so toMap does
                // not throw IllegalStateException.
                Map<String, DynamicObject> docmap = colls.stream().collect(Collectors.toMap( item -> item.getString("number"), item -> item, (first, second) -> first));
                // Example: importing 1001 under "new" when 1001 already exists in that
                // organization fails the row; under another strategy the row goes on.
                if (docmap.containsKey(number) && "new".equals(importType)) {
                    //新增并且存在
                    logger.log(index, String.format(ResManager.loadKDString("已存在科目:%s", "AccountImportPlugin_2", "taxc-tdm-opplugin"), number)).fail();
                    it.remove();
                    continue;
                }
                if (data.getData().get("parent") != null) {
                    // The parent cell is expected to be a Map holding a number entry.
                    String parent = (String) ((Map) data.getData().get("parent")).get("number");
                    // Only saved accounts are queried, so a parent that appears solely as another
                    // row in the same import is reported as missing.
                    if (!docmap.containsKey(parent)) {
                        //不包含父级直接跳过
                        logger.log(index, ResManager.loadKDString("父级科目不存在,请修改。", "AccountImportPlugin_3", "taxc-tdm-opplugin")).fail();
                        it.remove();
                        continue;
                    }
                    //父级存在
                    DynamicObject obj = docmap.get(parent);
                    String parentid = obj.getString("id");
                    JSONObject parentObj = new JSONObject();
                    parentObj.put("importprop", "id");
                    parentObj.put("id", parentid);
                    // Replacing the number map with an importprop=id object makes the parent
                    // resolve by the looked-up id, not by number.
                    data.getData().put("parent", parentObj);
                }
            } else if (data.getData().get("parent") != null) {
                //父级科目如果在系统中不存在,不管导入数据中父级存不存在都报错
                logger.log(index, ResManager.loadKDString("父级科目不存在,请修改。", "AccountImportPlugin_3", "taxc-tdm-opplugin")).fail();
                it.remove();
                continue;
            }

            // Only rows that pass every check get this localized source-system value.
            data.getData().put("sourcesystem", ResManager.loadKDString("苍穹", "AccountImportPlugin_4", "taxc-tdm-opplugin"));
        }
        // The base save receives only the rows still left in billdatas.
        super.beforeSave(billdatas, logger);
    }

    /**
     * 查科目编码和父级科目编码 核算组织
     *
     * @param data
     * @return
     */
    private List<QFilter> getFilter(ImportBillData data) {
        List<QFilter> filters = new ArrayList<>();

        // Holds one or two numbers: the row's own and, when a parent is given, the parent's.
        List<String> numberlist = new ArrayList<>();
        String number = (String) data.getData().get("number");
        numberlist.add(number);
        if (data.getData().get("parent") != null) {
            String parent = (String) ((Map) data.getData().get("parent")).get("number");
            numberlist.add(parent);
        }
        QFilter numberFilter = new QFilter("number", "in", numberlist);
        filters.add(numberFilter);
        // The caller has already rejected rows without an org, so this cast and lookup run only on
        // rows with one.
        String orgNumber = (String) ((Map) data.getData().get("org")).get("number");
        QFilter orgFilter = new QFilter("org.number", "=", orgNumber);
        filters.add(orgFilter);
        return filters;
    }
}
