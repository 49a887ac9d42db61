package kd.bos.form.plugin.impt;

import java.util.Map;

/**
 * Stand-in for the host platform: what the import runs on, the entity and the options chosen for
 * it (such as importtype).
 */
public class ImportContext {

    private final String entityName;
    private final Map<String, Object> option;

    public ImportContext(String entityName, Map<String, Object> option) {
        this.entityName = entityName;
        this.option = option;
    }

    public String getEntityName() {
        return entityName;
    }

    public Map<String, Object> getOption() {
        return option;
    }
}
