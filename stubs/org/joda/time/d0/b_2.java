/*
 * Stand-in for joda-time's org.joda.time.format.DateTimeFormatter under the obfuscated package
 * org.joda.time.d0, handing on to the real DateTimeFormatter (joda-time 2.15.1).
 */
package org.joda.time.d0;

import org.joda.time.format.DateTimeFormatter;

public final class b_2 {

    private final DateTimeFormatter formatter;

    b_2(DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    /** print(instant) */
    public String a(long instant) {
        return formatter.print(instant);
    }
}
