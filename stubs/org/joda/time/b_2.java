/*
 * Stand-in for joda-time's org.joda.time.DateTime under its obfuscated name org.joda.time.b_2, handing
 * on to the real DateTime (joda-time 2.15.1).
 */
package org.joda.time;

import java.util.Date;

public final class b_2 {

    final DateTime dateTime;

    public b_2(long instant) {
        this(new DateTime(instant));
    }

    b_2(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    /** withTimeAtStartOfDay() */
    public b_2 j() {
        return new b_2(dateTime.withTimeAtStartOfDay());
    }

    /** toDate() */
    public Date b() {
        return dateTime.toDate();
    }

    /** isBefore(other) */
    public boolean b(b_2 other) {
        return dateTime.isBefore(other.dateTime);
    }

    /** isAfter(other) */
    public boolean c(b_2 other) {
        return dateTime.isAfter(other.dateTime);
    }

    @Override
    public String toString() {
        return dateTime.toString();
    }
}
