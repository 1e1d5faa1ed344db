/*
 * Stand-in for joda-time's org.joda.time.Hours under its obfuscated name org.joda.time.j_2, handing on to
 * the real Hours (joda-time 2.15.1).
 */
package org.joda.time;

public final class j_2 {

    private final Hours period;

    private j_2(Hours period) {
        this.period = period;
    }

    /** hoursBetween(start, end) */
    public static j_2 a(b_2 start, b_2 end) {
        return new j_2(Hours.hoursBetween(start.dateTime, end.dateTime));
    }

    /** getHours() */
    public int d() {
        return period.getHours();
    }
}
