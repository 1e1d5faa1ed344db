/*
 * Stand-in for the Leanplum SDK's com.leanplum.annotations.Parser: Leanplum's @Variable fields would be
 * defined from the classes given; the app's classes declare none, so there is nothing to define.
 */
package com.leanplum.annotations;

public final class Parser {

    private Parser() {
    }

    public static void parseVariablesForClasses(Class<?>... classes) {
    }
}
