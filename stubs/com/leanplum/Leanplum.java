/*
 * Stand-in for the Leanplum SDK's com.leanplum.Leanplum (an A/B testing service these machines can't
 * reach): it keeps the user id; each variable reads its value when it is defined (see Var), so a
 * content update brings nothing new.
 */
package com.leanplum;

public final class Leanplum {

    private static volatile String userId;

    private Leanplum() {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static void forceContentUpdate() {
    }
}
