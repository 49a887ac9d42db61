package kd.bos.dataentity.metadata.dynamicobject;

/**
 * Stand-in for the host platform: the type of a row, known only by its entity name (no metadata).
 */
public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
