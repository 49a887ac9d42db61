package kd.taxc.tdm.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for tax periods: the first and last days of months, quarters and years, and
 * checks of period ranges. A null date gives null.
 */
public class DateUtils {

    private static final String MONTH = "month";

    /** The day of the month, from 1. */
    public static int getDayOfDate(Date date) {
        return calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    /** The 1st of the date's month at 00:00:00. */
    public static Date getFirstDateOfMonth(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = startOfDay(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /** The last day of the date's month at 23:59:59. */
    public static Date getLastDateOfMonth(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = lastDayOfMonth(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTime();
    }

    /** The last day of the date's month at 00:00:00. */
    public static Date getLastDateOfMonth2(Date date) {
        return date == null ? null : lastDayOfMonth(date).getTime();
    }

    /** The first day of the date's quarter at 00:00:00. */
    public static Date getFirstDateOfSeason(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = startOfDay(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) / 3 * 3);
        return calendar.getTime();
    }

    /** The last day of the date's quarter at 23:59:59. */
    public static Date getLastDateOfSeason(Date date) {
        return date == null ? null : getLastDateOfMonth(addMonth(getFirstDateOfSeason(date), 2));
    }

    /** 1 January of the date's year at 00:00:00. */
    public static Date getFirstDateOfYear(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = startOfDay(date);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTime();
    }

    /** 31 December of the date's year at 00:00:00. */
    public static Date getLastDateOfYear(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = startOfDay(date);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        return calendar.getTime();
    }

    /** The date moved by a number of months (back when negative). */
    public static Date addMonth(Date date, int months) {
        if (date == null) {
            return null;
        }
        Calendar calendar = calendar(date);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    /** The date as yyyy-MM-dd text. */
    public static String format(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /** Whether the date lies between start and end, both included; an empty start or end is open. */
    public static boolean isEffectiveDate(Date date, Date start, Date end) {
        return date != null && (start == null || !date.before(start)) && (end == null || !date.after(end));
    }

    /**
     * Whether start..end is a period of the deadline: for "month" the start is the 1st and the end
     * lies in the same month; for any other deadline the start is the first day of a quarter and
     * the end lies in that quarter's last month.
     */
    public static boolean validDateRange(String deadline, Date start, Date end) {
        if (start == null || end == null) {
            return false;
        }
        Calendar from = calendar(start);
        Calendar to = calendar(end);
        int months = MONTH.equals(deadline) ? 0 : 2;
        boolean quarterStart = MONTH.equals(deadline) || from.get(Calendar.MONTH) % 3 == 0;
        return from.get(Calendar.DAY_OF_MONTH) == 1 && quarterStart
                && to.get(Calendar.YEAR) == from.get(Calendar.YEAR)
                && to.get(Calendar.MONTH) == from.get(Calendar.MONTH) + months;
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static Calendar lastDayOfMonth(Date date) {
        Calendar calendar = startOfDay(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar;
    }
}
