package kd.bos.util;

/**
 * Stand-in for the host platform: emptiness of text.
 */
public class StringUtils {

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
