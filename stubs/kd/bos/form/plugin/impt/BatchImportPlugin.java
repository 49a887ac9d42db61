package kd.bos.form.plugin.impt;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.host.DataStore;
import kd.bos.host.JsonData;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform: an import plugin. The host hands it the bills of the file,
 * calling beforeSave and then save; the default save stores each remaining bill as a row of the
 * import's entity, replacing a stored row that matches it on every key field.
 */
public class BatchImportPlugin {

    protected ImportContext ctx;

    /** Called by the host before the import runs. */
    public void initialize(ImportContext ctx) {
        this.ctx = ctx;
    }

    public String getDefaultKeyFields() {
        return null;
    }

    protected boolean isForceBatch() {
        return false;
    }

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }

    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        String entity = ctx.getEntityName();
        String keyFields = getDefaultKeyFields();
        for (ImportBillData rowdata : rowdatas) {
            DynamicObject row = JsonData.toObject(entity, rowdata.getData());
            if (keyFields != null && !keyFields.trim().isEmpty()) {
                for (DynamicObject stored : DataStore.load(entity, null)) {
                    if (sameKeys(row, stored, keyFields.split(","))) {
                        row.set("id", stored.getPkValue());
                    }
                }
            }
            DataStore.save(row);
        }
        return ApiResult.success(rowdatas.size());
    }

    /** References are matched by number (by id when the file names the id). */
    private static boolean sameKeys(DynamicObject row, DynamicObject stored, String[] keyFields) {
        for (String field : keyFields) {
            Object value = row.get(field.trim());
            String path = field.trim();
            if (value instanceof DynamicObject) {
                path = ((DynamicObject) value).containsProperty("number") ? path + ".number" : path + ".id";
                value = row.get(path);
            }
            if (!new QFilter(path, "=", value).test(stored::get)) {
                return false;
            }
        }
        return true;
    }

    /** The host's part: runs the import of these bills and returns its log. */
    public ImportLogger runImport(List<ImportBillData> billdatas) {
        ImportLogger logger = new ImportLogger();
        beforeSave(billdatas, logger);
        save(billdatas, logger);
        return logger;
    }
}
