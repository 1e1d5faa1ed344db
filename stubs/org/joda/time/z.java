/*
 * Stand-in for joda-time's org.joda.time.Years under its obfuscated name org.joda.time.z, handing on to
 * the real Years (joda-time 2.15.1).
 */
package org.joda.time;

public final class z {

    private final Years period;

    private z(Years period) {
        this.period = period;
    }

    /** yearsBetween(start, end) */
    public static z a(b_2 start, b_2 end) {
        return new z(Years.yearsBetween(start.dateTime, end.dateTime));
    }

    /** getYears() */
    public int d() {
        return period.getYears();
    }
}
