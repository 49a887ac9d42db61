package kd.taxc.tdm.opplugin;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.host.Runner;

/**
 * Runs a run file (JSON text, single quotes allowed) through the runner, as the host starts a job,
 * and reads its output.
 */
public final class RunFile {

    private RunFile() {
    }

    public static JSONObject run(String json) {
        try {
            return Runner.run(JSON.parseObject(json, Feature.OrderedField));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The messages of the operation's errors, or of the import's log lines. */
    public static List<String> messages(JSONObject output) {
        JSONArray lines = output.containsKey("log") ? output.getJSONArray("log") : output.getJSONArray("errors");
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            messages.add(lines.getJSONObject(i).getString("message"));
        }
        return messages;
    }

    /** The rows of one entity in the store after the run (empty when there are none). */
    public static JSONArray rows(JSONObject output, String entity) {
        JSONArray rows = output.getJSONObject("store").getJSONArray(entity);
        return rows == null ? new JSONArray() : rows;
    }
}
