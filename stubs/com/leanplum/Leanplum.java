/*
 * Stand-in for the Leanplum SDK's com.leanplum.Leanplum (an A/B testing service these machines can't
 * reach): it keeps the user id; a content update brings nothing new, so variables keep their values.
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
