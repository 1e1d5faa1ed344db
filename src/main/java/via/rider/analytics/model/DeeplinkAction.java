/*
 * Reasons a home screen was reached, each with the string reported for it.
 */
package via.rider.analytics.model;

import via.rider.ViaRiderApplication;
import via.rider.activities.HomeActivity;
import via.rider.fragments.HomeFragment;

public enum DeeplinkAction {
    Deeplink("deeplink"),
    Logout("logout"),
    NotAvailable("null");

    private final String value;

    DeeplinkAction(String value) {
        this.value = value;
    }

    /**
     * Checks in order: no activity gives NotAvailable, a pending deep link gives Deeplink even
     * after a logout, a post-logout activity gives Logout, else NotAvailable. The cast throws if
     * the host activity is not a HomeActivity.
     */
    public static DeeplinkAction fromFragment(HomeFragment fragment) {
        HomeActivity activity = (HomeActivity) fragment.getActivity();
        if (activity == null) {
            return NotAvailable;
        }

        if (ViaRiderApplication.getInstance().hasPendingDeeplink()) {
            return Deeplink;
        }

        if (activity.isAfterLogout()) {
            return Logout;
        }

        return NotAvailable;
    }

    public String getValue() {
        return value;
    }
}
