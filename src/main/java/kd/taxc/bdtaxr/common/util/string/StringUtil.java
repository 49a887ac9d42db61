package kd.taxc.bdtaxr.common.util.string;

import org.apache.commons.lang3.StringUtils;

/**
 * Text helpers of the base module.
 */
public class StringUtil {

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(CharSequence text) {
        return StringUtils.isBlank(text);
    }
}
