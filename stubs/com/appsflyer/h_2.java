/*
 * Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib under its obfuscated name com.appsflyer.h_2
 * (attribution service these machines can't reach): it keeps the customer user id it is given.
 */
package com.appsflyer;

public class h_2 {

    private static final h_2 INSTANCE = new h_2();

    private volatile String customerUserId;

    /** getInstance() */
    public static h_2 e() {
        return INSTANCE;
    }

    /** setCustomerUserId(id) */
    public void a(String id) {
        customerUserId = id;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }
}
