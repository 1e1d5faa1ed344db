/*
 * Stand-in for joda-time's org.joda.time.Minutes under its obfuscated name org.joda.time.n, handing on to
 * the real Minutes (joda-time 2.15.1).
 */
package org.joda.time;

public final class n {

    private final Minutes period;

    private n(Minutes period) {
        this.period = period;
    }

    /** minutesBetween(start, end) */
    public static n a(b_2 start, b_2 end) {
        return new n(Minutes.minutesBetween(start.dateTime, end.dateTime));
    }

    /** getMinutes() */
    public int d() {
        return period.getMinutes();
    }
}
