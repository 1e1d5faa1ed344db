/*
 * Stand-in for joda-time's org.joda.time.LocalDate under its obfuscated name org.joda.time.m, handing on
 * to the real LocalDate (joda-time 2.15.1).
 */
package org.joda.time;

import java.util.Date;

public final class m {

    private final LocalDate date;

    private m(LocalDate date) {
        this.date = date;
    }

    /** fromDateFields(date) */
    public static m a(Date date) {
        return new m(LocalDate.fromDateFields(date));
    }

    /** now() */
    public static m h() {
        return new m(LocalDate.now());
    }

    /** getDayOfWeek() */
    public int b() {
        return date.getDayOfWeek();
    }

    /** plusDays(days) */
    public m c(int days) {
        return new m(date.plusDays(days));
    }

    /** plusMonths(months) */
    public m d(int months) {
        return new m(date.plusMonths(months));
    }

    /** withDayOfWeek(dayOfWeek) */
    public m e(int dayOfWeek) {
        return new m(date.withDayOfWeek(dayOfWeek));
    }

    /** toDate() */
    public Date f() {
        return date.toDate();
    }

    /** toDateTimeAtStartOfDay() */
    public b_2 g() {
        return new b_2(date.toDateTimeAtStartOfDay());
    }
}
