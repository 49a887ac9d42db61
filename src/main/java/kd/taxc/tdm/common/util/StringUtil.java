package kd.taxc.tdm.common.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Text checks that accept any text (String, StringBuilder, ...).
 */
public class StringUtil {

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(CharSequence text) {
        return StringUtils.isBlank(text);
    }

    public static boolean isNotBlank(CharSequence text) {
        return StringUtils.isNotBlank(text);
    }

    /** True for null or empty text. */
    public static boolean isEmpty(CharSequence text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return StringUtils.isNotEmpty(text);
    }

    /** Equal text, two nulls included. */
    public static boolean equals(CharSequence first, CharSequence second) {
        return StringUtils.equals(first, second);
    }
}
