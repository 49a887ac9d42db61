/*
 * Runs one JSON file. It clears DataStore, fills it from "store", sets the current user and
 * creates "plugin" by class name through its no-argument constructor. An import plugin gets bills
 * numbered from 1, and the run fails if any log line has fail true. Anything else goes through
 * OperationHost with each option value as text. The output ends with the whole store.
 */
package kd.bos.host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;

/**
 * Stand-in for the host platform, the host's part: reads a run file, loads its store, runs the
 * named operation plugin, validator or import plugin on its bills, and prints the result and the
 * store afterwards as JSON.
 */
public final class Runner {

    private Runner() {
    }

    public static void main(String[] args) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        JSONObject output = run(JSON.parseObject(text, Feature.OrderedField));
        System.out.println(JSON.toJSONString(output, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue));
    }

    public static JSONObject run(JSONObject file) throws ReflectiveOperationException {
        DataStore.clear();
        JSONObject store = file.getJSONObject("store");
        if (store != null) {
            for (String entity : store.keySet()) {
                for (Object row : store.getJSONArray(entity)) {
                    DataStore.save(JsonData.toObject(entity, (JSONObject) row));
                }
            }
        }
        RequestContext.get().setCurrUserId(file.getLongValue("user"));
        String entity = file.getString("entity");
        JSONObject option = file.getJSONObject("option") == null ? new JSONObject() : file.getJSONObject("option");
        JSONArray bills = file.getJSONArray("bills") == null ? new JSONArray() : file.getJSONArray("bills");
        Object attached = Class.forName(file.getString("plugin")).getDeclaredConstructor().newInstance();

        JSONObject output = new JSONObject(true);
        if (attached instanceof BatchImportPlugin) {
            BatchImportPlugin plugin = (BatchImportPlugin) attached;
            plugin.initialize(new ImportContext(entity, option));
            List<ImportBillData> rows = new ArrayList<>();
            for (int i = 0; i < bills.size(); i++) {
                rows.add(new ImportBillData(i + 1, bills.getJSONObject(i)));
            }
            ImportLogger logger = plugin.runImport(rows);
            output.put("success", logger.getLines().stream().noneMatch(line -> Boolean.TRUE.equals(line.get("fail"))));
            output.put("log", logger.getLines());
        } else {
            OperateOption operateOption = OperateOption.create();
            option.forEach((name, value) -> operateOption.setVariableValue(name, String.valueOf(value)));
            DynamicObject[] rows = new DynamicObject[bills.size()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = JsonData.toObject(entity, bills.getJSONObject(i));
            }
            OperationResult result = OperationHost.execute(attached, entity, file.getString("operation"), operateOption, rows);
            output.put("success", result.isSuccess());
            output.put("message", result.getMessage());
            JSONArray errors = new JSONArray();
            for (OperateErrorInfo error : result.getAllErrorInfo()) {
                JSONObject json = new JSONObject(true);
                json.put("pk", error.getPkValue());
                json.put("level", String.valueOf(error.getLevel()));
                json.put("message", error.getMessage());
                errors.add(json);
            }
            output.put("errors", errors);
            if (result.getInteractionContext() != null) {
                output.put("showParameters", result.getInteractionContext().getCustShowParameter());
            }
        }
        JSONObject tables = new JSONObject(true);
        for (Map.Entry<String, List<DynamicObject>> table : DataStore.dump().entrySet()) {
            JSONArray rows = new JSONArray();
            table.getValue().forEach(row -> rows.add(JsonData.toJson(row)));
            tables.put(table.getKey(), rows);
        }
        output.put("store", tables);
        return output;
    }
}
