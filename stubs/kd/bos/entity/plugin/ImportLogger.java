package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: the import log, one line per message on a row of the file.
 */
public class ImportLogger {

    private final List<Map<String, Object>> lines = new ArrayList<>();

    public ImportLogger log(Integer rowIndex, String message) {
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("row", rowIndex);
        line.put("message", message);
        line.put("fail", false);
        lines.add(line);
        return this;
    }

    /** Marks the last logged line as a failure of its row. */
    public ImportLogger fail() {
        lines.get(lines.size() - 1).put("fail", true);
        return this;
    }

    public List<Map<String, Object>> getLines() {
        return lines;
    }
}
