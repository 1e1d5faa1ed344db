package via.rider.repository;

import android.content.Context;

import java.util.List;
import java.util.Map;

import via.rider.frontend.response.FeatureToggleResponse;
import via.rider.infra.repository.BaseRepository;

/**
 * The feature toggles as the server last sent them; a toggle the server did not send is off.
 */
public class FeatureToggleRepository extends BaseRepository {

    private static final String FEATURE_TOGGLE_PREFS = "via.rider.repository.FEATURE_TOGGLE_PREFS";
    private static final String FEATURE_TOGGLE_RESPONSE = "via.rider.repository.FEATURE_TOGGLE_RESPONSE";

    static final String ALLOW_PRESCHEDULING_RIDES = "allow_prescheduling_rides";
    static final String PRESCHEDULING_V3 = "prescheduling_v3";
    static final String BLOCK_ON_DEMAND_BOOKING = "block_on_demand_booking";
    static final String VERIFY_WITH_3DS = "verify_with_3ds";
    static final String SHOW_TRAVEL_REASON_POPUP = "show_travel_reason_popup";
    static final String SHOW_POI_OVERLAY = "show_poi_overlay";
    static final String SHOW_POI_DURING_RIDE = "show_poi_during_ride";
    static final String PLUS_ONE_TYPES = "plus_one_types";
    static final String CALL_PLUS_ONE_TYPES_ON_LAUNCH = "call_plus_one_types_on_launch";
    static final String FORTER_SDK = "forter_sdk";
    static final String GOOGLE_PROXY = "google_proxy";

    public FeatureToggleRepository(Context context) {
        super(context, FEATURE_TOGGLE_PREFS);
    }

    public void save(FeatureToggleResponse response) {
        saveObject(FEATURE_TOGGLE_RESPONSE, response);
    }

    public boolean allowPreschedulingRides() {
        return isEnabled(ALLOW_PRESCHEDULING_RIDES);
    }

    public boolean isPreschedulingV3Enabled() {
        return isEnabled(PRESCHEDULING_V3);
    }

    public boolean shouldBlockOnDemandBooking() {
        return isEnabled(BLOCK_ON_DEMAND_BOOKING);
    }

    public boolean shouldVerifyWith3ds() {
        return isEnabled(VERIFY_WITH_3DS);
    }

    public boolean isShowTravelReasonPopup() {
        return isEnabled(SHOW_TRAVEL_REASON_POPUP);
    }

    /** The map shows the city's points of interest. */
    public boolean isShowPoiOverlay() {
        return isEnabled(SHOW_POI_OVERLAY);
    }

    /** The points of interest stay on the map while the rider is on board. */
    public boolean isShowPoiDuringRide() {
        return isEnabled(SHOW_POI_DURING_RIDE);
    }

    /** Riders can add passengers of other types (plus-one types) to a ride. */
    public boolean isPlusOneTypesEnabled() {
        return isEnabled(PLUS_ONE_TYPES);
    }

    /** The plus-one types are fetched when the map opens, not only when first needed. */
    public boolean isCallPlusOneTypesOnLaunch() {
        return isEnabled(CALL_PLUS_ONE_TYPES_ON_LAUNCH);
    }

    /** The rider's location is reported to the fraud-prevention (Forter) service. */
    public boolean isFortedSdkEnabled() {
        return isEnabled(FORTER_SDK);
    }

    /** Google API calls go through the server's proxy. */
    public boolean isGoogleProxyEnabled() {
        return isEnabled(GOOGLE_PROXY);
    }

    /**
     * The payment methods (server names) the rider may use; null when the server named none.
     */
    public List<String> getSupportedPaymentMethods() {
        FeatureToggleResponse response = getObject(FEATURE_TOGGLE_RESPONSE, FeatureToggleResponse.class);
        return response != null ? response.getSupportedPaymentMethods() : null;
    }

    private boolean isEnabled(String toggle) {
        FeatureToggleResponse response = getObject(FEATURE_TOGGLE_RESPONSE, FeatureToggleResponse.class);
        Map<String, Boolean> toggles = response != null ? response.getFeatureToggles() : null;
        return toggles != null && Boolean.TRUE.equals(toggles.get(toggle));
    }
}
