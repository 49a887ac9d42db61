package kd.bos.dataentity.utils;

/**
 * Stand-in for the host platform: blank checks on any value's text.
 */
public class StringUtils {

    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }
}
