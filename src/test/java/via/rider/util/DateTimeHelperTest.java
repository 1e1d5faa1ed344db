/*
 * Checks DateTimeHelper's calendar helpers in the system time zone. Adding days or months returns
 * midnight and clamps to the end of a shorter month. Day comparisons ignore the time of day, and
 * firstDayOffset counts from Monday. formatRelativeTime picks the largest whole unit. The
 * relative-time tests use the real clock, so their expected values are measured from now.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The calendar arithmetic and the relative times that DateTimeHelper works out with joda-time.
 */
@RunWith(RobolectricTestRunner.class)
public class DateTimeHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Date at(int year, int month, int day, int hour, int minute) {
        // Takes local wall-clock fields in the system zone, so expected and computed dates share
        // one zone.
        return Date.from(LocalDateTime.of(year, month, day, hour, minute).atZone(ZoneId.systemDefault()).toInstant());
    }

    @Test
    public void addsDaysAndMonthsOnTheCalendarAndDropsTheTimeOfDay() {
        // 27 plus 3 days in a 28-day February gives day 2 of March, and the 18:45 time is replaced
        // by midnight.
        assertEquals(at(2026, 3, 2, 0, 0), DateTimeHelper.addDays(at(2026, 2, 27, 18, 45), 3));
        // a month later than 31 January is the last day of February
        assertEquals(at(2024, 2, 29, 0, 0), DateTimeHelper.addMonths(at(2024, 1, 31, 9, 0), 1));
        // 23:59 falls back to 00:00 of the same day, not the next.
        assertEquals(at(2026, 12, 18, 0, 0), DateTimeHelper.startOfDay(at(2026, 12, 18, 23, 59)));
    }

    @Test
    public void comparesWholeDaysOnly() {
        // Two minutes apart but on consecutive calendar days, so true.
        assertTrue(DateTimeHelper.isDayBefore(at(2026, 5, 9, 23, 59), at(2026, 5, 10, 0, 1)));
        // Almost a day apart but on the same date, so false.
        assertFalse(DateTimeHelper.isDayBefore(at(2026, 5, 10, 0, 1), at(2026, 5, 10, 23, 59)));
        assertTrue(DateTimeHelper.isDayAfter(at(2026, 5, 11, 0, 0), at(2026, 5, 10, 23, 59)));
        // The first argument is the later time, but on the same date, so it is not a day after.
        assertFalse(DateTimeHelper.isDayAfter(at(2026, 5, 10, 23, 59), at(2026, 5, 10, 0, 0)));
    }

    @Test
    public void firstDayOffsetCountsFromMonday() {
        // 1 December 2026 is a Tuesday, 1 June 2026 a Monday
        assertEquals(1, DateTimeHelper.firstDayOffset(at(2026, 12, 18, 12, 0)));
        // The day of the month is ignored: the 18th and the 30th give the offset of their month's
        // first day, 0 for Monday and 1 for Tuesday.
        assertEquals(0, DateTimeHelper.firstDayOffset(at(2026, 6, 30, 12, 0)));
    }

    @Test
    public void relativeTimeTakesTheLargestWholeUnit() {
        long now = System.currentTimeMillis();
        // 15 days is two whole weeks; the remaining day is dropped.
        assertEquals("2 weeks", DateTimeHelper.formatRelativeTime(context, now + TimeUnit.DAYS.toMillis(15)));
        // 200 minutes is 3 hours and 20 minutes, so the minutes are dropped.
        assertEquals("3 hours", DateTimeHelper.formatRelativeTime(context, now + TimeUnit.MINUTES.toMillis(200)));
        // Under a minute ahead reads "Now".
        assertEquals("Now", DateTimeHelper.formatRelativeTime(context, now + TimeUnit.SECONDS.toMillis(30)));
    }

    @Test
    public void relativeDaysCountCalendarDays() {
        // 30 hours ahead is one whole day, but one or two calendar days, depending on the hour now
        long now = System.currentTimeMillis();
        long target = now + TimeUnit.HOURS.toMillis(30);
        ZoneId zone = ZoneId.systemDefault();
        // Counts calendar dates from today to the target. At 20:00 now, 30 hours later is 02:00
        // two dates on, giving 2; at 08:00 it is 14:00 the next date, giving 1.
        long calendarDays = ChronoUnit.DAYS.between(LocalDate.now(zone),
                new Date(target).toInstant().atZone(zone).toLocalDate());
        // The singular "day" is used only when the count is exactly 1.
        assertEquals(calendarDays + (calendarDays == 1 ? " day" : " days"),
                DateTimeHelper.formatRelativeTime(context, target));
    }
}
