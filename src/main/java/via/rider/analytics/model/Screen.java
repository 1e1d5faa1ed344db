/*
 * Screens known to analytics, each paired with the name reported for it.
 */
package via.rider.analytics.model;

public enum Screen {
    NotAvailable("N/A"),
    SignUp("SignUpPaymentMethods"),
    WaitForRide("Wait_for_ride"),
    ViaPass("ViaPass"),
    ViaPassActive("viapass_active"),
    ViaPassList("viapass_list"),
    ViaPassItem("viapass_item"),
    InRide("In_ride"),
    Proposal("Proposal"),
    Billing("Billing"),
    SetPickup("Set_PU"),
    SetDropoff("Set_DO"),
    Account("Account"),
    RideCredit("Ride_Credit");

    /**
     * Reported names follow no single casing, e.g. Wait_for_ride versus viapass_active, so send
     * this value rather than the constant's name.
     */
    private final String analyticsName;

    Screen(String analyticsName) {
        this.analyticsName = analyticsName;
    }

    public String getAnalyticsName() {
        return analyticsName;
    }
}
