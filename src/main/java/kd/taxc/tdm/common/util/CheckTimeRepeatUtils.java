package kd.taxc.tdm.common.util;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.taxc.tdm.common.entity.CheckTimeDTO;

/**
 * Checks that the periods of entry rows do not overlap.
 */
public class CheckTimeRepeatUtils {

    private static final String START = "start";
    private static final String END = "end";

    /**
     * Each row's period runs from start to end, both days included; an empty end is open. On the
     * first two rows that overlap the result fails with a message naming both rows (from 1).
     */
    public static CheckTimeDTO checkTimeRepeat(List<DynamicObject> entries) {
        for (int i = 0; i < entries.size(); i++) {
            for (int j = i + 1; j < entries.size(); j++) {
                if (overlaps(entries.get(i), entries.get(j))) {
                    String message = String.format(ResManager.loadKDString("第%1$s行与第%2$s行的时间段重叠，请修改。",
                            "CheckTimeRepeatUtils_0", "taxc-tdm-common"), i + 1, j + 1);
                    return new CheckTimeDTO(false, message);
                }
            }
        }
        return new CheckTimeDTO(true, null);
    }

    private static boolean overlaps(DynamicObject first, DynamicObject second) {
        return !after(first.getDate(START), second.getDate(END)) && !after(second.getDate(START), first.getDate(END));
    }

    /** Whether a start lies after an end; nothing lies after an open end or an empty start. */
    private static boolean after(Date start, Date end) {
        return start != null && end != null && start.after(end);
    }
}
