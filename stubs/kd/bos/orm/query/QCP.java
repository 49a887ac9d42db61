package kd.bos.orm.query;

/**
 * Stand-in for the host platform: the compare operators that project code names.
 */
public final class QCP {

    public static final String equals = "=";
    public static final String in = "in";

    private QCP() {
    }
}
