/*
 * Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib (attribution service these machines can't
 * reach): it keeps the customer user id it is given.
 */
package com.appsflyer;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private volatile String customerUserId;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }
}
