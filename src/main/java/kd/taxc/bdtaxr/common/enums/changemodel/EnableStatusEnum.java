package kd.taxc.bdtaxr.common.enums.changemodel;

/**
 * The enable status of a record, as stored in its enable field.
 */
public enum EnableStatusEnum {

    ENABLE("1"),
    DISABLE("0");

    private final String value;

    EnableStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
