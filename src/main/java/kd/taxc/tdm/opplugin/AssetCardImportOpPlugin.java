/*
 * Marks each row of a batch import with datasource "import", then hands all rows to the standard
 * batch save.
 */
package kd.taxc.tdm.opplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;

public class AssetCardImportOpPlugin extends BatchImportPlugin {
    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        for (ImportBillData importBillData : rowdatas) {
            JSONObject data = importBillData.getData();
            // put overwrites any datasource value already in the imported row.
            data.put("datasource", "import");
        }
        return super.save(rowdatas, logger);
    }
}
