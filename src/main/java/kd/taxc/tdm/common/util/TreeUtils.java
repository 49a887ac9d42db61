package kd.taxc.tdm.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the condition maps that the org queries take.
 */
public class TreeUtils {

    /** A condition of one field and its value. */
    public static Map<String, Object> convertParam(String key, Object value) {
        Map<String, Object> param = new HashMap<>(1);
        param.put(key, value);
        return param;
    }
}
