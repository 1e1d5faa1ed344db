/*
 * Formats and compares dates for the rider screens. Most patterns are built from string resources
 * and the device's 24-hour setting through ViaRiderApplication.getInstance(). Inputs come in mixed
 * units: some methods take epoch seconds and multiply by 1000 or use TimeUnit, while others take
 * milliseconds or a Date. Day arithmetic goes through Joda LocalDate and returns midnight in the
 * default time zone. The scheduler time-range pattern is read once and cached in a static field.
 */
package via.rider.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalDate;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Weeks;
import org.joda.time.Years;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;

public class DateTimeHelper {
    private static final ViaLogger logger = ViaLogger.getLogger(DateTimeHelper.class);

    /**
     * Filled by getTimeRangePattern on first use and never reset here, so it keeps the resource
     * text read at that moment.
     */
    private static String schedulerTimeFormat;
    /**
     * Takes milliseconds. The 12h or 24h resource acts as a skeleton that getBestDateTimePattern
     * reorders for the current locale. An empty zone id leaves the formatter in the device zone.
     */
    public static String formatFullDateTime(long millis, String serviceTimeZoneId) {
        String format = DateFormat.is24HourFormat(ViaRiderApplication.getInstance()) ? ViaRiderApplication.getInstance().getString(R.string.date_time_full_format_24) : ViaRiderApplication.getInstance().getString(R.string.date_time_full_format_12);
        format = DateFormat.getBestDateTimePattern(Locale.getDefault(), format);

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        if (!TextUtils.isEmpty(serviceTimeZoneId)) {
            sdf.setTimeZone(TimeZone.getTimeZone(serviceTimeZoneId));
        }
        return sdf.format(millis);
    }

    /**
     * Takes epoch seconds, unlike formatFullDateTime, and converts them to milliseconds before
     * formatting.
     */
    public static String formatTimeInZone(long seconds, String serviceTimeZoneId) {
        SimpleDateFormat sdf = createTimeFormatter();
        if (!TextUtils.isEmpty(serviceTimeZoneId)) {
            sdf.setTimeZone(TimeZone.getTimeZone(serviceTimeZoneId));
        }
        return sdf.format(TimeUnit.SECONDS.toMillis(seconds));
    }

    /**
     * Shortened weekday, day of month and time, following the device's 24h setting.
     */
    public static SimpleDateFormat createPrescheduledFormatter() {
        boolean is24Hours = DateFormat.is24HourFormat(ViaRiderApplication.getInstance());
        String timeFormat = ViaRiderApplication.getInstance().getString(is24Hours ? R.string.time_format_24 : R.string.time_format_12);

        Locale locale = Locale.getDefault();
        logger.debug(String.format("getPrescheduledDateTimeFormatter: is24HoursFormat %s,  format %s, locale %s", is24Hours, timeFormat, locale));
        // The resource is a format string whose three arguments are a short weekday, the locale's
        // day-of-month pattern and the time pattern.
        String timePattern = ViaRiderApplication.getInstance().getString(R.string.scheduler_day_picker_long_format, "EEE", getDayOfMonthPattern(), timeFormat);
        return new SimpleDateFormat(timePattern, locale);
    }

    /**
     * The timestamp is in seconds; longValue truncates the fraction before scaling, so 1.9 becomes
     * 1000 ms.
     */
    public static String formatRideOnTime(double timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Double.valueOf(timestamp).longValue() * 1000L);

        String dateFormat = getDayOfMonthPattern();

        String timePattern = ViaRiderApplication.getInstance().getString(DateFormat.is24HourFormat(ViaRiderApplication.getInstance()) ? R.string.time_format_24 : R.string.time_format_12);

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat + ", " + timePattern, Locale.getDefault());
        return ViaRiderApplication.getInstance().getString(R.string.ride_on) + " " + sdf.format(calendar.getTime());
    }

    /**
     * Time format depending on the device's 24h setting
     */
    public static SimpleDateFormat createTimeFormatter() {
        String pattern = ViaRiderApplication.getInstance().getString(DateFormat.is24HourFormat(ViaRiderApplication.getInstance()) ? R.string.time_format_24 : R.string.time_format_12);
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    public static String formatTime(Date date) {
        return createTimeFormatter().format(date);
    }

    /**
     * Compares the deprecated Date fields, which are read in the default time zone; a null on
     * either side yields false.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        return date1 != null &&
                date2 != null &&
                date1.getYear() == date2.getYear() &&
                date1.getMonth() == date2.getMonth() &&
                date1.getDate() == date2.getDate();
    }

    /**
     * Like isSameDay but ignores the day; a null yields false.
     */
    public static boolean isSameMonth(Date date1, Date date2) {
        return date1 != null &&
                date2 != null &&
                date1.getYear() == date2.getYear() &&
                date1.getMonth() == date2.getMonth();
    }

    /**
     * The resource combines a short weekday with formatDayAndMonth, so the day part carries its
     * ordinal ending.
     */
    public static String formatSchedulerDate(@NonNull Date date) {
        String weekDay = new SimpleDateFormat("EEE", Locale.getDefault()).format(date);

        return ViaRiderApplication.getInstance().getString(R.string.scheduler_date_format,
                weekDay,
                formatDayAndMonth(date)
        );
    }

    /**
     * Drops the time of day and returns local midnight of the same calendar date.
     */
    public static Date startOfDay(@NonNull Date date) {
        LocalDate dt = LocalDate.fromDateFields(date);
        return dt.toDateTimeAtStartOfDay().toDate();
    }

    /*
     * Return TRUE if dayBefore preceeds day2 by at least one day
     */
    public static boolean isDayBefore(@NonNull Date dayBefore, @NonNull Date day2) {
        // Both sides are snapped to midnight, so the clock time is ignored: Monday 23:59 against
        // Tuesday 00:01 returns true, while two times on the same day return false.
        return LocalDate.fromDateFields(dayBefore).toDateTimeAtStartOfDay().isBefore(
                LocalDate.fromDateFields(day2).toDateTimeAtStartOfDay()
        );
    }

    public static String formatDayPickerWithYear(@NonNull Date date) {
        // The same long format as createPrescheduledFormatter, but with the year in place of the
        // time.
        String timePattern = ViaRiderApplication.getInstance().getString(R.string.scheduler_day_picker_long_format, "EEE", getDayOfMonthPattern(), "yyyy");
        return new SimpleDateFormat(timePattern, Locale.getDefault()).format(date);
    }

    public static String formatDayOfMonth(@NonNull Date date) {
        return new SimpleDateFormat(getDayOfMonthPattern(), Locale.getDefault()).format(date);
    }

    public static String formatTimeOfDay(double timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Double.valueOf(timestamp).longValue() * 1000L);
        return createTimeFormatter().format(calendar.getTime());
    }

    /**
     * Unlike the seconds-based helpers around it, this one takes milliseconds;
     * formatCleanDateFromSeconds scales seconds before calling it.
     */
    public static String formatCleanDate(double timeStampMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Double.valueOf(timeStampMillis).longValue());
        String pattern = ViaRiderApplication.getInstance().getString(R.string.clean_date_format);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());

        return sdf.format(calendar.getTime());
    }

    public static String formatSimpleDate(double timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Double.valueOf(timestamp).longValue() * 1000L);
        String pattern = ViaRiderApplication.getInstance().getString(R.string.simple_date_format);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    public static String formatTimeWithAmPm(Date date) {
        return createAmPmFormatter().format(date);
    }

    /**
     * The pattern comes from the date_time resources, not the time_format ones used by
     * createTimeFormatter.
     */
    public static SimpleDateFormat createAmPmFormatter() {
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        // Forces the markers to "AM" and "PM" whatever the locale's own strings are.
        symbols.setAmPmStrings(new String[] {"AM", "PM"});
        SimpleDateFormat sdf = new SimpleDateFormat(
                ViaRiderApplication.getInstance().getString(DateFormat.is24HourFormat(ViaRiderApplication.getInstance()) ? R.string.date_time_format_24 : R.string.date_time_format_12),
                Locale.getDefault());
        sdf.setDateFormatSymbols(symbols);
        return sdf;
    }

    /**
     * Only the start goes through createAmPmFormatter; the end uses the plain time formatter.
     */
    public static String formatTimeRange(@NonNull Date from, @NonNull Date to) {
        return String.format(getTimeRangePattern(),
                createAmPmFormatter().format(from),
                createTimeFormatter().format(to)
        );
    }

    public static String getTimeRangePattern() {
        // A null check with no locking; the first call stores the resource string and later calls
        // reuse it.
        if (schedulerTimeFormat == null) {
            schedulerTimeFormat = ViaRiderApplication.getInstance().getResources().getString(R.string.scheduler_time_format);
        }
        return schedulerTimeFormat;
    }

    /*
     * Return TRUE if dayAfter follows day2 by at least one day
     */
    public static boolean isDayAfter(@NonNull Date dayAfter, @NonNull Date day2) {
        // Mirror of isDayBefore: both dates are snapped to midnight, so only the calendar dates
        // count.
        return LocalDate.fromDateFields(dayAfter).toDateTimeAtStartOfDay().isAfter(
                LocalDate.fromDateFields(day2).toDateTimeAtStartOfDay()
        );
    }

    /**
     * set() changes only year, month and day, so the day is pinned to 1 before getActualMaximum;
     * February 2024 gives 29.
     */
    public static int daysInMonth(@NonNull Date forDate) {
        Calendar someMonth = Calendar.getInstance();
        // Date.getYear() is years since 1900, while Calendar.set expects the full year.
        someMonth.set(forDate.getYear() + 1900, forDate.getMonth(), 1);
        int daysInMonth = someMonth.getActualMaximum(Calendar.DATE);
        return daysInMonth;
    }


    /**
     * Removes am/pm data and formats to a possible 24-hour depending on the device setting
     */
    public static String formatTimeRangeSimple(@NonNull Date from, @NonNull Date to) {
        return String.format(DateTimeHelper.getTimeRangePattern(),
                createTimeFormatter().format(from),
                createTimeFormatter().format(to)
        );
    }

    public static String formatWeekdayName(@NonNull Date date) {
        String weekDay = new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
        return weekDay; // For instance: Monday, Tuesday
    }

    /**
     * Joda numbers Monday 1 to Sunday 7, so a month starting on Monday gives 0 and one starting on
     * Sunday gives 6.
     */
    public static int firstDayOffset(@NonNull Date month) {
        // We do offset = 1st day 'day of week index' - 1 to account for the fact that the index starts at 1
        Date inMonth = (Date)month.clone();
        // The change applies to the clone only, so the caller's Date keeps its day.
        inMonth.setDate(1);
        LocalDate dt1 = LocalDate.fromDateFields(inMonth);
        return dt1.getDayOfWeek() - 1;
    }

    /**
     * A negative count moves backwards. The result is always at local midnight, whatever the input
     * time was.
     */
    public static Date addDays(@NonNull Date date, int days) {
        return LocalDate.fromDateFields(date).plusDays(days).toDateTimeAtStartOfDay().toDate();
    }

    /**
     * The locale's best pattern for the day-of-month skeleton.
     */
    public static String getDayOfMonthPattern() {
        // The resource is a skeleton, and getBestDateTimePattern reorders it for the locale;
        // formatDayAndMonth relies on that order.
        String pattern = ViaRiderApplication.getInstance().getString(R.string.day_of_month_skeleton_format);
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), pattern);
    }

    public static String formatCleanDateFromSeconds(double seconds) {
        return formatCleanDate(Double.valueOf(seconds).longValue() * 1000);
    }

    /**
     * Both values are epoch seconds, and either being null yields null. Integer division
     * truncates, so 10 and 15 give 15 - 2 = 13.
     */
    public static Long midpoint(Long startTimeEpochSeconds, Long endTimeEpochSeconds) {
        if (startTimeEpochSeconds == null || endTimeEpochSeconds == null) {
            return null;
        }
        Long estimatedDuration = endTimeEpochSeconds - startTimeEpochSeconds;
        return endTimeEpochSeconds - (estimatedDuration / 2);
    }

    /**
     * Compares only the year and month fields, so Jan 31 to Feb 1 gives 1 and Feb 1 to Jan 31
     * gives -1.
     */
    public static int monthsBetween(@NonNull Date d1, @NonNull Date d2) {
        Calendar start = new GregorianCalendar();
        start.setTime(d1);

        Calendar end = new GregorianCalendar();
        end.setTime(d2);

        int diffYear = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
        int diffMonth = diffYear * 12 + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);

        // This can be negative
        return diffMonth;
    }

    /**
     * Takes milliseconds and truncates toward zero, so 119999 ms gives 1 and a reversed order
     * gives a negative value.
     */
    public static long minutesBetween(long t1, long t2) {
        return (t2 - t1) / (1000 * 60);
    }

    /**
     * Returns the date and month in arbitrary order, according to the pattern for the current locale. The actual day is
     * formatted with its ordinal ending.
     */
    public static String formatDayAndMonth(@NonNull Date date) {
        StringBuilder dateAndMonth = new StringBuilder();

        String dayOfMonthPattern = getDayOfMonthPattern();

        // The order follows whichever letter comes first in the localized pattern; if the pattern
        // has no "M", indexOf returns -1 and the month goes first.
        if (dayOfMonthPattern.indexOf("d") < dayOfMonthPattern.indexOf("M")) {
            dateAndMonth.append(formatOrdinalDay(date.getDate()));
            dateAndMonth.append(" ");
            dateAndMonth.append(new SimpleDateFormat("MMM", Locale.getDefault()).format(date));
        } else {
            dateAndMonth.append(new SimpleDateFormat("MMM", Locale.getDefault()).format(date));
            dateAndMonth.append(" ");
            dateAndMonth.append(formatOrdinalDay(date.getDate()));
        }

        return dateAndMonth.toString();
    }

    /**
     * Both values are epoch seconds. startTime must be non-null, and a null or equal end collapses
     * to a single time.
     */
    public static String formatTimestampRange(Long startTime, @Nullable Long endTime) {

        if (endTime == null || startTime.equals(endTime)) {
            return DateTimeHelper.formatTimeOnly(startTime);
        } else {
            return formatTimeRangeSimple(
                    new Date(TimeUnit.SECONDS.toMillis(startTime)),
                    new Date(TimeUnit.SECONDS.toMillis(endTime))
            );
        }
    }

    public static String formatTimeOnly(long seconds) {
        return createTimeFormatter().format(
                new Date(TimeUnit.SECONDS.toMillis(seconds))
        );
    }

    /**
     * Joda clamps to the month's last valid day, so Jan 31 plus one month gives Feb 28 or 29.
     */
    public static Date addMonths(@NonNull Date date, int months) {
        return LocalDate.fromDateFields(date).plusMonths(months).toDateTimeAtStartOfDay().toDate();
    }

    /**
     * <p>Format the day using an ordinal ending, e.g.:</p>
     * <ul>
     * <li>1st</li>
     * <li>2nd</li>
     * <li>4th</li>
     * <li>21st</li>
     * </ul>
     * <p>Day 11 to 13 take the default ending.</p>
     *
     * <p>Days outside 1 to 31, or an empty resource, fall back to the plain number.</p>
     *
     * @param day the day to format
     * @return the formatted day, e.g. "1st"
     */
    public static String formatOrdinalDay(int day) {
        String ordinalDayFormat;

        if (day > 0 && day < 32) {
            // Without this branch, 11, 12 and 13 would take the one, two and three endings through
            // day % 10.
            if (day >= 11 && day <= 13) {
                ordinalDayFormat = ViaRiderApplication.getInstance().getString(R.string.ordinal_day_ending_default, day);
            } else {
                // The last digit picks the ending: 22 gives 2 and the "two" resource, while 24
                // falls to the default.
                switch (day % 10) {
                    case 1:
                        ordinalDayFormat = ViaRiderApplication.getInstance().getString(R.string.ordinal_day_ending_one, day);
                        break;
                    case 2:
                        ordinalDayFormat = ViaRiderApplication.getInstance().getString(R.string.ordinal_day_ending_two, day);
                        break;
                    case 3:
                        ordinalDayFormat = ViaRiderApplication.getInstance().getString(R.string.ordinal_day_ending_three, day);
                        break;
                    default:
                        ordinalDayFormat = ViaRiderApplication.getInstance().getString(R.string.ordinal_day_ending_default, day);
                }
            }
        } else {
            ordinalDayFormat = String.valueOf(day);
        }
        // A resource that formats to empty text falls back to the bare number.
        return (TextUtils.isEmpty(ordinalDayFormat)) ? String.valueOf(day) : ordinalDayFormat;
    }

    /**
     * Provides the relative time span in milliseconds from "now"
     *
     * @param context the context in which you are working
     * @param timeMillis the time to calculate relative to now in milliseconds
     * @return relativity from now as simple string
     */
    public static String formatRelativeTime(Context context, long timeMillis) {

        DateTime dtTime = new DateTime(System.currentTimeMillis());
        DateTime srtTime = new DateTime(timeMillis);

        // Units are tried from largest to smallest, and the first positive count wins; a target 10
        // days ahead gives 1 week. A past time gives negative counts, so it skips every branch
        // here.
        int years = Years.yearsBetween(dtTime, srtTime).getYears();
        if (years > 0) {
            return context.getResources().getQuantityString(R.plurals.numberOfYears, years, years);
        }

        int months = Months.monthsBetween(dtTime, srtTime).getMonths();
        if (months > 0) {
            return context.getResources().getQuantityString(R.plurals.numberOfMonths, months, months);
        }

        int weeks = Weeks.weeksBetween(dtTime, srtTime).getWeeks();
        if (weeks > 0) {
            return context.getResources().getQuantityString(R.plurals.numberOfWeeks, weeks, weeks);
        }

        int days = Days.daysBetween(dtTime, srtTime).getDays();
        // This block is reached only when the target is at least 24 hours ahead.
        if (days > 0) {
            // to eliminate the actual time factor we snap current time back to start of day to compare
            DateTime currentTime = new DateTime(System.currentTimeMillis());
            // Counting calendar dates changes the result: from 23:00 to 01:00 two days later is 26
            // hours, which is 1 day between instants but 2 days between dates.
            days = Days.daysBetween(currentTime.withTimeAtStartOfDay(), srtTime.withTimeAtStartOfDay()).getDays();

            return context.getResources().getQuantityString(R.plurals.numberOfDays, days, days);
        }

        int hours = Hours.hoursBetween(dtTime, srtTime).getHours();
        if (hours > 0) {
            return context.getResources().getQuantityString(R.plurals.numberOfHours, hours, hours);
        }

        int minutes = Minutes.minutesBetween(dtTime, srtTime).getMinutes();
        if (minutes > 0) {
            return context.getResources().getQuantityString(R.plurals.numberOfMinutes, minutes, minutes);
        }

        // minutesBetween truncates, so anything under one minute away in either direction shows as
        // now.
        if (minutes == 0) {
            return context.getResources().getString(R.string.scheduler_now);
        }

        // Only a time at least a full minute in the past reaches here, and it gets the platform's
        // relative phrase.
        return DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, 0).toString();
    }


    /**
     * return <b>from</b> (inclusive) and each following month up to the month of <b>to</b> (inclusive).
     *
     * @param from range start point
     * @param to   range end point
     */
    public static List<Date> listDatesBetween(@NonNull Date from, @NonNull Date to) {

        List<Date> result = new ArrayList<>();

        // When to is in an earlier month, the difference is negative, the loop never runs and the
        // list is empty.
        int monthDiff = monthsBetween(from, to);

        for (int offset = 0; offset <= monthDiff; offset++) {
            // Each entry is added to the original date rather than the previous one, so clamping
            // does not carry forward: Jan 31 gives Feb 28 and then Mar 31.
            Date date = addMonths(from, offset);
            result.add(date);
        }

        return result;
    }
}
