/*
 * Stand-in for joda-time's org.joda.time.Weeks under its obfuscated name org.joda.time.y, handing on to
 * the real Weeks (joda-time 2.15.1).
 */
package org.joda.time;

public final class y {

    private final Weeks period;

    private y(Weeks period) {
        this.period = period;
    }

    /** weeksBetween(start, end) */
    public static y a(b_2 start, b_2 end) {
        return new y(Weeks.weeksBetween(start.dateTime, end.dateTime));
    }

    /** getWeeks() */
    public int d() {
        return period.getWeeks();
    }
}
