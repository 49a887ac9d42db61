package kd.taxc.tdm.common.util;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Emptiness of any value: null, blank text, or an empty collection, map or array.
 */
public class EmptyCheckUtils {

    public static boolean isEmpty(Object value) {
        if (value instanceof CharSequence) {
            return StringUtils.isBlank((CharSequence) value);
        }
        return ObjectUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }
}
