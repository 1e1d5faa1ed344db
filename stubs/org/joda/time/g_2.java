/*
 * Stand-in for joda-time's org.joda.time.Days under its obfuscated name org.joda.time.g_2, handing on to
 * the real Days (joda-time 2.15.1).
 */
package org.joda.time;

public final class g_2 {

    private final Days period;

    private g_2(Days period) {
        this.period = period;
    }

    /** daysBetween(start, end) */
    public static g_2 a(b_2 start, b_2 end) {
        return new g_2(Days.daysBetween(start.dateTime, end.dateTime));
    }

    /** getDays() */
    public int d() {
        return period.getDays();
    }
}
