package kd.taxc.tdm.common.util;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Gives an adjusted amount its sign.
 */
public class AdjustUtil {

    /**
     * Makes amount negative when isadjust is "1" (an adjustment down), positive otherwise. An
     * empty amount stays empty.
     */
    public static void setValue(DynamicObject obj) {
        BigDecimal amount = obj.getBigDecimal("amount");
        if (amount == null) {
            return;
        }
        obj.set("amount", "1".equals(obj.getString("isadjust")) ? amount.abs().negate() : amount.abs());
    }
}
