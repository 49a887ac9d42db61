/*
 * Checks the period boundaries and range checks of DateUtils against dates from the parse helper.
 * SimpleDateFormat and Calendar both use the JVM's default time zone, so each expected value
 * matches the helpers' results in any zone.
 */
package kd.taxc.tdm.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DateUtilsTest {

    /**
     * Text longer than ten characters is parsed with a time of day, and shorter text as a bare
     * date at midnight, so each expected value carries the exact time the helper under test sets.
     * A parse failure is rethrown unchecked, which fails the test.
     */
    private static Date d(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Test
    void monthQuarterAndYearBoundaries() {
        Date noon = d("2024-02-10 12:30:00");
        // February of a leap year ends on the 29th. getLastDateOfMonth moves the time to 23:59:59,
        // while getLastDateOfMonth2 keeps midnight.
        assertEquals(d("2024-02-29 23:59:59"), DateUtils.getLastDateOfMonth(noon));
        assertEquals(d("2024-02-29"), DateUtils.getLastDateOfMonth2(noon));
        // December is Calendar month 11, and 11 / 3 * 3 gives 9, which is October, the quarter's
        // first month.
        assertEquals(d("2024-10-01"), DateUtils.getFirstDateOfSeason(d("2024-12-31 08:00:00")));
        assertEquals(d("2024-06-30 23:59:59"), DateUtils.getLastDateOfSeason(d("2024-04-01")));
        assertEquals(d("2024-01-01"), DateUtils.getFirstDateOfYear(d("2024-07-15 10:30:00")));
        assertEquals(d("2024-12-31"), DateUtils.getLastDateOfYear(d("2024-07-15 10:30:00")));
        // Calendar.add clamps the day: the 30th plus three months would fall on a 30th of
        // February, so the result is the 28th.
        assertEquals(d("2025-02-28"), DateUtils.addMonth(d("2024-11-30"), 3));
        assertEquals(d("2024-12-31"), DateUtils.addMonth(d("2025-01-31"), -1));
    }

    @Test
    void periodRangesAndEffectiveDates() {
        assertTrue(DateUtils.validDateRange("month", d("2024-03-01"), d("2024-03-31")));
        assertFalse(DateUtils.validDateRange("month", d("2024-03-02"), d("2024-03-31")));
        // For "month" the end must stay in the start's month. April is one month too far.
        assertFalse(DateUtils.validDateRange("month", d("2024-03-01"), d("2024-04-30")));
        assertTrue(DateUtils.validDateRange("quarter", d("2024-04-01"), d("2024-06-30")));
        // May is month 4, and 4 % 3 is 1, so a May start is not a quarter start.
        assertFalse(DateUtils.validDateRange("quarter", d("2024-05-01"), d("2024-07-31")));
        // The months line up, but the years differ, so the year check rejects the range.
        assertFalse(DateUtils.validDateRange("quarter", d("2024-10-01"), d("2025-12-31")));
        assertTrue(DateUtils.isEffectiveDate(d("2024-03-01"), d("2024-03-01"), d("2024-03-31 23:59:59")));
        assertTrue(DateUtils.isEffectiveDate(d("2024-03-31 23:59:59"), d("2024-03-01"), d("2024-03-31 23:59:59")));
        // A date before start fails even when the end is open.
        assertFalse(DateUtils.isEffectiveDate(d("2024-02-29"), d("2024-03-01"), null));
    }
}
