package via.rider.model;

/**
 * Features of the rider's account that the side menu configuration turns on, each with the menu item type that names it.
 */
public enum RiderFeature {
    FREE_RIDES("free_rides", null),
    INBOX("inbox", "via.rider.repository.INBOX_TOOLBAR_TITLE"),
    RIDE_CREDIT("ride_credit", "via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE"),
    SHARE("share", "via.rider.repository.SHARE_TOOLBAR_TITLE"),
    FAVORITES("favorites", "via.rider.repository.FAVORITES_TOOLBAR_TITLE"),
    HISTORY("ride_history", "via.rider.repository.HISTORY_TOOLBAR_TITLE"),
    PROMO_CODES("promo_codes", "via.rider.repository.PROMO_CODES_TOOLBAR_TITLE"),
    VIAPASS("viapass", "via.rider.repository.VIAPASS_TOOLBAR_TITLE"),
    HELP_CENTER("help_center", "via.rider.repository.HELP_CENTER_TOOLBAR_TITLE"),
    BILLING("billing", "via.rider.repository.BILLING_TOOLBAR_TITLE");

    private final String type;
    private final String toolbarTitleKey;

    RiderFeature(String type, String toolbarTitleKey) {
        this.type = type;
        this.toolbarTitleKey = toolbarTitleKey;
    }

    /** The feature a side menu item of this type opens, or null for one that opens none of these. */
    public static RiderFeature fromType(String type) {
        for (RiderFeature feature : values()) {
            if (feature.type.equals(type)) {
                return feature;
            }
        }
        return null;
    }

    /** The settings key under which the screen of this feature keeps its toolbar title. */
    public String getToolbarTitleKey() {
        return toolbarTitleKey;
    }
}
