/*
 * Checks DateTimeHelper.daysInMonth against the Gregorian leap-year rule and formatOrdinalDay's
 * suffixes, including the teens and a number past any month's length.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateTimeRulesTest {

    private static Date day(int year, int month, int dayOfMonth) {
        // Midnight local time on the given date.
        return Date.from(LocalDate.of(year, month, dayOfMonth).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    public void monthLengthFollowsTheGregorianLeapYears() {
        assertEquals(29, DateTimeHelper.daysInMonth(day(2024, 2, 10)));
        // 2026 is not divisible by 4, so its February has 28 days.
        assertEquals(28, DateTimeHelper.daysInMonth(day(2026, 2, 10)));
        // 2100 is not a leap year
        assertEquals(28, DateTimeHelper.daysInMonth(day(2100, 2, 10)));
        // The day of month passed in does not matter; the whole month is measured.
        assertEquals(30, DateTimeHelper.daysInMonth(day(2026, 4, 30)));
    }

    @Test
    public void ordinalDaysTakeTheTeensEndingAndLeaveOtherNumbersPlain() {
        assertEquals("1st", DateTimeHelper.formatOrdinalDay(1));
        // 11 and 12 take "th" although they end in 1 and 2.
        assertEquals("11th", DateTimeHelper.formatOrdinalDay(11));
        assertEquals("12th", DateTimeHelper.formatOrdinalDay(12));
        assertEquals("22nd", DateTimeHelper.formatOrdinalDay(22));
        assertEquals("23rd", DateTimeHelper.formatOrdinalDay(23));
        // 32 comes back as the bare number with no suffix.
        assertEquals("32", DateTimeHelper.formatOrdinalDay(32));
    }
}
