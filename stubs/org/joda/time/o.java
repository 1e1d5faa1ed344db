/*
 * Stand-in for joda-time's org.joda.time.Months under its obfuscated name org.joda.time.o, handing on to
 * the real Months (joda-time 2.15.1).
 */
package org.joda.time;

public final class o {

    private final Months period;

    private o(Months period) {
        this.period = period;
    }

    /** monthsBetween(start, end) */
    public static o a(b_2 start, b_2 end) {
        return new o(Months.monthsBetween(start.dateTime, end.dateTime));
    }

    /** getMonths() */
    public int d() {
        return period.getMonths();
    }
}
