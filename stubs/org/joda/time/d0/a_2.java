/*
 * Stand-in for joda-time's org.joda.time.format.DateTimeFormat under its obfuscated name
 * org.joda.time.d0.a_2, handing on to the real DateTimeFormat (joda-time 2.15.1).
 */
package org.joda.time.d0;

import org.joda.time.format.DateTimeFormat;

public final class a_2 {

    private a_2() {
    }

    /** forPattern(pattern) */
    public static b_2 b(String pattern) {
        return new b_2(DateTimeFormat.forPattern(pattern));
    }
}
