package kd.taxc.bdtaxr.common.license.plugin.common;

import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * An import plugin that lets through only rows whose org holds a licence for the app: every other
 * row is logged as failed and dropped before it is saved.
 */
public abstract class AbstractLicenseCheckBatchImportPlugin extends BatchImportPlugin {

    /** The app whose licence the rows' orgs must hold. */
    public abstract String getAppId();

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        for (Iterator<ImportBillData> iterator = billdatas.iterator(); iterator.hasNext();) {
            ImportBillData billdata = iterator.next();
            JSONObject org = billdata.getData().getJSONObject("org");
            String orgNumber = org == null ? "" : org.getString("number");
            if (!isLicensed(orgNumber)) {
                logger.log(billdata.getStartIndex(), String.format(ResManager.loadKDString(
                        "组织“%s”未获得当前应用的许可，无法引入数据。", "AbstractLicenseCheckBatchImportPlugin_0",
                        "taxc-bdtaxr-common"), orgNumber)).fail();
                iterator.remove();
            }
        }
    }

    /** Asks the licence server about the tax org with this org number; an unknown org is not licensed. */
    private boolean isLicensed(String orgNumber) {
        DynamicObject taxOrg = QueryServiceHelper.queryOne("bastax_taxorg", "id",
                new QFilter[]{new QFilter("org.number", "=", orgNumber)});
        return taxOrg != null && LicenseServiceHelper.isOrgLicensed(taxOrg.getLong("id"), getAppId());
    }
}
