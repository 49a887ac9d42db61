package kd.taxc.tdm.common.util;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * Checks the quantities of a solid waste record.
 */
public class SolidWasteValidatorUtils {

    private static final String LINE = "\n";

    /**
     * Appends one line to msg for each quantity below zero (produced csl, reused zhlyl, stored
     * zcl, disposed czl) and one when the emission, csl - zhlyl - zcl - czl, is below zero. An
     * empty quantity counts as zero.
     */
    public static void saveValid(DynamicObject obj, StringBuilder msg) {
        BigDecimal csl = quantity(obj, "csl");
        BigDecimal zhlyl = quantity(obj, "zhlyl");
        BigDecimal zcl = quantity(obj, "zcl");
        BigDecimal czl = quantity(obj, "czl");
        if (csl.signum() < 0) {
            msg.append(ResManager.loadKDString("“产生量”不能小于0。", "SolidWasteValidatorUtils_0", "taxc-tdm-common")).append(LINE);
        }
        if (zhlyl.signum() < 0) {
            msg.append(ResManager.loadKDString("“综合利用量”不能小于0。", "SolidWasteValidatorUtils_1", "taxc-tdm-common")).append(LINE);
        }
        if (zcl.signum() < 0) {
            msg.append(ResManager.loadKDString("“贮存量”不能小于0。", "SolidWasteValidatorUtils_2", "taxc-tdm-common")).append(LINE);
        }
        if (czl.signum() < 0) {
            msg.append(ResManager.loadKDString("“处置量”不能小于0。", "SolidWasteValidatorUtils_3", "taxc-tdm-common")).append(LINE);
        }
        if (csl.subtract(zhlyl).subtract(zcl).subtract(czl).signum() < 0) {
            msg.append(ResManager.loadKDString("排放量（产生量-综合利用量-贮存量-处置量）不能小于0。", "SolidWasteValidatorUtils_4", "taxc-tdm-common")).append(LINE);
        }
    }

    private static BigDecimal quantity(DynamicObject obj, String field) {
        BigDecimal value = obj.getBigDecimal(field);
        return value == null ? BigDecimal.ZERO : value;
    }
}
