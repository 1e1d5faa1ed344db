/*
 * Runs the map-driven booking screen: it forwards search and map callbacks to its controllers,
 * works out a dropoff point and zone when a quote arrives, and either asks the server whether that
 * zone allows manual selection or stores the destination strings and sets the destination
 * directly. It also preschedules rides by loading timeslots for the stored origin and destination
 * coordinates and then showing or loading a prescheduled selection. Trip-support actions are sent
 * to call, chat, FAQ, help-center or web-view paths, and analytics events are built from attribute
 * maps. Inner listeners turn API errors into auth handling, dialogs or booking resets, and handle
 * ride-feedback responses. Mutable fields such as currentRide, currentProposal, the coordinates
 * and the address strings carry state from one callback to the next.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import tcl.lyon.R;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.QuoteListener;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.ActiveComponent;
import via.rider.components.support.TripSupportButton;
import via.rider.components.ticket.TicketToggleButton;
import via.rider.components.timepicker.timeslots.TimeslotSchedule;
import via.rider.controllers.ActionBarController;
import via.rider.controllers.BookingController;
import via.rider.controllers.ProposalController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.dialog.AddressDialog;
import via.rider.dialog.BottomDialog;
import via.rider.dialog.ErrorDialog;
import via.rider.dialog.LoadingDialog;
import via.rider.eventbus.event.BuyMoreRidesEvent;
import via.rider.eventbus.event.MapOverlayUpdateEvent;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.city.ActiveProposal;
import via.rider.frontend.entity.city.CityInfo;
import via.rider.frontend.entity.city.PaymentMethodMap;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.entity.support.definitions.types.SupportActionType;
import via.rider.frontend.entity.support.item.SupportAction;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.NoSuchRide;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.DropoffUpdateRequest;
import via.rider.frontend.response.DetailsResponse;
import via.rider.frontend.response.PrescheduledSelection;
import via.rider.frontend.response.RideFeedbackResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.config.BookingFlow;
import via.rider.config.RideFlags;
import via.rider.model.AddressData;
import via.rider.model.AddressType;
import via.rider.model.BatteryEfficientMode;
import via.rider.model.LocationSelectionState;
import via.rider.model.RideState;
import via.rider.model.UserHelpInfo;
import via.rider.model.Waypoint;
import via.rider.model.ZoomType;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.RateRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.util.DialogUtils;
import via.rider.util.LocationUtils;
import via.rider.util.address.provider.AddressRequest;

public class MapActivity extends AddressSearchActivity implements RouteLoadCallback, SuggestionsFragment.FragmentListener, AddressLookup, BoundsListener, ActivityCallback {

    /**
     * Static logger shared by the activity and its inner listener classes; the BOOK_FLOW debug
     * lines record each place where top-view clicks are re-enabled.
     */
    protected static final ViaLogger logger2 = ViaLogger.getLogger(MapActivity.class);

    RideFeedbackRepository rideFeedbackRepository;
    /**
     * Read by RideFeedbackResponseListener: a value above 0 chooses the details-dialog path, and 5
     * enables the rate prompt. It is unboxed in those comparisons, so it must be non-null before a
     * feedback response arrives.
     */
    protected Integer pendingFeedbackType;
    /**
     * Cleared on every feedback response, then set to the response's feedback text when that text
     * is non-empty; the code shown never stores a ride id here.
     */
    protected String currentRideId;
    /**
     * Set to true once a ride-feedback response has been handled.
     */
    protected boolean confirmButtonDisabled;
    BottomDialog bottomDialog;
    /**
     * Receives every change made through setAddressType, so it tracks the selection state.
     */
    protected ActionBarController bottomSheetController3;
    protected List<View> overlayViews;
    /**
     * Start point for pickup zooming and for timeslot loading; it may still be null before a route
     * exists.
     */
    @Nullable
    protected LatLng originLatLng;
    /**
     * Set together with dropoffLatLng from the selection marker or the camera target in
     * DropOffAddressCallback, and used as the timeslot route end.
     */
    @Nullable
    protected LatLng destinationLatLng;
    protected boolean topViewClickable = false;
    //Situation in ride
    protected boolean dropoffPaddingReset = false;
    /**
     * Starts at PICKUP and is changed only through setAddressType, which also forwards the new
     * value to the bottom sheet.
     */
    private LocationSelectionState addressType = LocationSelectionState.PICKUP;
    /**
     * Set to DROPOFF when a whitelisted-zone dropoff is confirmed by an active-service response.
     * The non-whitelisted dropoff path clears it unless it is PICKUP.
     */
    protected ActiveProposal currentProposal = null;
    protected ProposalController proposalController;
    protected BookingController bookingController;
    /**
     * Cleared once prescheduling timeslots have loaded.
     */
    protected boolean bookingPending2 = false;
    protected boolean isInRideLocationShown = false;
    protected boolean batteryModePromptShown = false;
    protected boolean bookingPending = false;
    private boolean autoZoomPending;
    private String dropoffName;
    private LoadingDialog loadingDialog;
    private AddressDialog addressDialog;
    private ErrorDialog errorDialog;
    private boolean isPrescheduledBooking = false;
    private boolean hasPendingLoad;
    private long lastHeartbeatTime = 0;
    /**
     * Cleared when prescheduling timeslots load.
     */
    protected boolean heartbeatRequired = false;
    private RateRepository rateRepository;
    protected UserHelpInfoRepository userHelpInfoRepository;
    private LastFeedbackRepository lastFeedbackRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    private ZendeskSupportActionsController zendeskActionsController;
    private TripSupportButton tripSupportButton;
    private TicketToggleButton ticketToggleButton;
    private EmailVerificationRepository emailVerificationRepository;
    protected RideProposalRepository rideProposalRepository;

    /**
     * Loads timeslots for the route and keeps any prescheduled selection, which prescheduleRide
     * reuses instead of loading it again.
     */
    BookingFlow mapUpdateController = new BookingFlow();
    /**
     * Maps an AddressType to the address controller's current pickup or dropoff text; any other
     * type yields null.
     */
    private final AddressRequest addressProvider = new AddressRequest() {
        @Override
        public String getAddress(AddressType addressType) {
            String result;
            switch (addressType) {
                case PICKUP:
                    result = getAddressController().getPickupAddress();
                    break;
                case DROPOFF:
                    result = getAddressController().getDropoffAddress();
                    break;
                default: result = null;
            }
            return result;
        }
    };
    protected String originName;
    /**
     * Filled by DropOffAddressCallback with fallbacks: the name and the proposal text fall back to
     * destinationAddress, which itself falls back to currentAddress.
     */
    protected String destinationAddress, destinationName, destinationForProposal;
    protected String pickupAddress, currentAddress;
    protected LatLng pickupLatLng, dropoffLatLng;
    /**
     * Zone record chosen for the dropoff. It is set only after an active-service response and
     * reset to null on an inactive service or on a ride-setting error.
     */
    protected PaymentMethodMap currentRide;

    @Override
    public void onSearchTextChanged(Editable editable) {
        getAddressController().onSearchTextChanged(editable);
    }

    @Override
    public void showAddressSuggestions(ArrayList<Address> addresses) {
        getAddressController().showAddressSuggestions(addresses);
    }

    @Override
    public void onApiClientConnected(GoogleApiClient googleApiClient, CityInfo city) {
        // The superclass runs first, then the booking controller is marked connected before the
        // overlay event flagged true is dispatched, so the controller already shows the connected
        // state when that update runs.
        super.onApiClientConnected(googleApiClient, city);
        bookingController.setApiClientConnected(true);
        onUpdateMapOverlay(new MapOverlayUpdateEvent(true));
    }

    @Override
    public void onBoundsChanged(@NonNull final Waypoint waypoint, @Nullable final LatLng deviceLocationLatLng, @Nullable final LatLng iddleLatLng) {
        // The device and idle locations are ignored; only the waypoint is forwarded, and only when
        // a marker controller exists.
        if(getMapMarkerController() != null) {
            getMapMarkerController().updateWaypoint(waypoint);
        }
    }

    public void setAddressType(LocationSelectionState addressType) {
        this.addressType = addressType;

        // The new state is stored before it is forwarded, so the field and the bottom sheet always
        // agree after this call.
        bottomSheetController3.setAddressType(this.addressType);
    }

    private void updateZoom(ZoomType zoomType, boolean isHelpUserAllowed) {
        // Map listeners are reinstalled before any camera move. ORIGIN_PICKUP centres on the
        // origin only, ORIGIN_DESTINATION fits all zoom targets, and any other zoom type leaves
        // the camera as it is.
        setupMapListeners();
        switch (zoomType) {
            case ORIGIN_PICKUP:
                getMapManager().zoomToPickup(originLatLng, mapPadding, getMapBottomInset(), proposalController);
                break;
            case ORIGIN_DESTINATION:
                getMapManager().zoomToRoute(isHelpUserAllowed, mapPadding, getMapBottomInset(), proposalController, getZoomTargets());
                break;
            default:
                break;
        }

    }

    private void enableBatteryEfficientMode(BatteryEfficientMode reason) {
        // The reason is only logged; the call always switches on the global battery-efficient flag
        // in the RideFlags singleton.
        logger2.debug("startBatteryEfficientMode() batteryEfficientModeReason=" + reason);
        RideFlags.getInstance().setBatteryEfficientMode(true);
    }

    @Override
    protected void putStartedInRideExtra(Intent intent, int originLatE6, int originLngE6, int destLatE6) {
        // Stores dropoffPaddingReset under the started-in-ride key before delegating; the
        // coordinate arguments go to the superclass unchanged.
        intent.putExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", dropoffPaddingReset);
        super.putStartedInRideExtra(intent, originLatE6, originLngE6, destLatE6);
    }

    /**
     * Logs a change of the passenger count. The phase is "wfr" when a ride id is given and "set_pu_do" otherwise.
     */
    final void logPassengerCountChange(String eventTitle, int originalPaxCount, int newPaxCount, Long rideDetails, Long proposalPrice, String userSelection, String originalPaxTypes, String newPaxTypes) {
        Map<String, String> eventMap = new HashMap<>();

        eventMap.put("orig_pax", String.valueOf(originalPaxCount));
        eventMap.put("new_pax", String.valueOf(newPaxCount));
        // String.valueOf on a null Long gives the text "null". For example, original count 1, new
        // count 3 and no ride id produce ride_id "null" and phase set_pu_do. Empty type strings,
        // an empty selection and a null price leave their keys out.
        eventMap.put("ride_id", String.valueOf(rideDetails));
        eventMap.put("phase", (rideDetails != null) ? "wfr" : "set_pu_do");

        if(!TextUtils.isEmpty(originalPaxTypes)) {
            eventMap.put("orig_pax_types", originalPaxTypes);
        }
        if(!TextUtils.isEmpty(newPaxTypes)) {
            eventMap.put("new_pax_types", newPaxTypes);
        }
        if(!TextUtils.isEmpty(userSelection)) {
            eventMap.put("user_selection", userSelection);
        }
        if(proposalPrice != null) {
            eventMap.put("new_proposal_price", String.valueOf(proposalPrice));
        }

        AnalyticsLogger.logCustomProperty(eventTitle, MParticle.EventType.Transaction, eventMap);
    }

    private void logPrescheduledRide(TimeslotSchedule schedule, String prebookType) {
        // Builds the attributes in an anonymous HashMap subclass whose initializer fills the
        // entries.
        AnalyticsLogger.logCustomProperty("set_prescheduled_ride", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("prebook_type", prebookType);
            put("origin", "book_ride");
            // Converts epoch milliseconds to whole seconds by integer division.
            put("selected_time", String.valueOf(schedule.getSelectedTime().getTime() / 1000));
            // resolveOrNull gives null when there is no repeat method, so the key is still present
            // with a null value.
            put("repeat_method", ObjectUtils.resolveOrNull(() ->  schedule.getRepeatMethod().getValue()));
            // Window length in whole minutes: a selected time of 10:00 with a window end of 10:15
            // gives 900000 ms / 60000 = 15. With no window end the value is "0".
            put("selected_pickup_time_window", schedule.getPickupWindowEnd() != null ? String.valueOf(((schedule.getPickupWindowEnd().getTime() - schedule.getSelectedTime().getTime()) / (1000 * 60))) : String.valueOf(0));
        }});
    }

    private void prescheduleRide(ActionCallback<Boolean> callback, @NonNull String entryPoint) {
        // Timeslots must load before anything else happens; all UI and state changes run in
        // onLoaded, and on failure only the general error listener runs.
        loadTimeslotsForRoute(new BookingFlow.FlowListener() {
            @Override
            public void onLoaded() {
                logger2.debug("Prescheduling: timeslots loaded");
                // Clears the active component, hides progress, re-enables search and shows the
                // route texts before any proposal is shown.
                setActiveComponent((ActiveComponent) null);
                hideProgressLayout2();
                if (suggestionsFragment != null) {
                    suggestionsFragment.setSearchEnabled(true);
                }
                showRouteAddresses(originName, destinationForProposal);

                heartbeatRequired = false;
                dropoffPaddingReset = true;

                // Prebooking UI runs only when the proposal controller exists and allows it. A
                // cached selection is shown straight away and the callback is never invoked on
                // that path; the callback runs only after loadPrescheduledSelection answers.
                if (proposalController != null && proposalController.isPrebookingEnabled()) {
                    PrescheduledSelection prescheduledSelection = mapUpdateController.getPrescheduledSelection();
                    if (prescheduledSelection != null) {
                        proposalController.showPrescheduledSelection(prescheduledSelection);
                    } else {
                        proposalController.loadPrescheduledSelection(mapUpdateController, response -> {
                            // Boolean.TRUE.equals treats a null response like false, so that case
                            // re-enables top-view clicks instead of showing the proposal.
                            if (Boolean.TRUE.equals(response)) {
                                setProposalVisible(true);
                            } else {
                                enableTopViewClicks();
                            }
                            updateProposalControllerState(false);
                            if (callback != null) {
                                callback.call(response);
                            }
                        }, entryPoint);
                    }
                }

                // Set as soon as onLoaded runs, even when the prescheduled selection is still
                // loading asynchronously or prebooking is off.
                rideState = RideState.REQUESTED_RIDE;
                bookingPending2 = false;
            }

            @Override
            public void onError(APIError error) {
                // On a timeslot error no flags or ride state are changed before the general error
                // handling runs.
                logger2.error("Prescheduling: can't load timeslots");

                new GeneralErrorListener().onErrorResponse(error);
            }
        });
    }

    private void loadTimeslotsForRoute(@NonNull BookingFlow.FlowListener flowListener) {

        // Both nullable coordinates are converted through LocationUtils on every call, so the
        // route always reflects the current field values.
        mapUpdateController.loadTimeslots(this,
                LocationUtils.fromLatLng(originLatLng),
                LocationUtils.fromLatLng(destinationLatLng),
                flowListener);
    }

    private void handleSupportAction(@Nullable SupportAction supportAction) {
        // Actions without an id are ignored, so the switch below always receives a non-null id.
        if (supportAction == null || supportAction.getActionId() == null) {
            return;
        }

        switch (supportAction.getActionId()) {
            case CallDriver:
                // Any missing step in the chain yields "", which shows the cannot-call dialog
                // instead of a call dialog.
                String maskedNumber = ObjectUtils.resolveOrElse(() -> supportAction.getAction().getTripActionParameters().getMaskedPhone(), "");
                if(!TextUtils.isEmpty(maskedNumber)) {
                    showCallDialog(maskedNumber);
                } else {
                    DialogUtils.showDialog(this, getString(R.string.call_driver_impossible));
                }
                break;
            case OpenChat:
                zendeskActionsController.openChat(supportAction.getItemTitle(), supportAction.getAction().getTripActionParameters());
                break;
            case OpenFAQ:
                // The FAQ opens only when both the action and its trip parameters are present;
                // otherwise nothing happens.
                if(supportAction.getAction() != null && supportAction.getAction().getTripActionParameters() != null) {
                    zendeskActionsController.openFaq(supportAction.getAction().getTripActionParameters().getHelpCenterUrl(), supportAction.getAction().getTripActionParameters().getCategoryId());
                }
                break;
            case OpenHelpCenter:
                // Opens the support screen with the live_support source tag and no anchor view.
                onSupportClicked((View) null, "live_support", false);
                break;
            case NativeWeb:
                // The URL comes through a null-tolerant chain; a null or empty URL launches
                // nothing.
                String a = ObjectUtils.resolveOrNull(() -> supportAction.getAction().getTripActionParameters().getEnrichmentData().getUrl());
                if(!TextUtils.isEmpty(a)) {
                    setProgressVisible(true);
                    // Progress is shown only around the launch call and hidden right after it
                    // returns.
                    launchActivity(new Intent(MapActivity.this, SupportCenterWebViewActivity.class) {{
                        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", a);
                        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", MapActivity.this.getString(R.string.support_title));
                    }});
                    setProgressVisible(false);
                }
                break;
            default:
                //no op
                break;
        }
    }

    private void setupZopimChat(@Nullable TripSupportActionsResponse response) {
        // With no response or an empty action list, the stored chat key is left unchanged.
        if (response == null || ListUtils.isEmpty(response.getSupportActionsList())) {
            return;
        }

        // Only the first OpenChat action is used. Its key, or "" when the parameter chain is
        // incomplete, is written to the credentials provider.
        for (SupportAction videoSupportItem : response.getSupportActionsList()) {
            if (SupportActionType.OpenChat.equals(videoSupportItem.getActionId())) {
                String zopimAccountKey = ObjectUtils.resolveOrElse(() -> videoSupportItem.getAction().getTripActionParameters().getZopimChatAccountKey(), "");
                credentialsProvider.setZopimChatAccountKey(zopimAccountKey);
                break;
            }
        }

    }

    @SuppressLint("MissingPermission")
    private void logCallDriverEvent(String maskedNumber, RideSupplier driverSupplier) {
        // With an empty number nothing is logged and no call is made; otherwise the event is
        // logged before the call starts.
        if (!TextUtils.isEmpty(maskedNumber)) {
            Map<String, String> eventMap = new HashMap<>();
            if (driverSupplier == RideSupplier.SHARED_TAXI) {
                eventMap.put("ask_for_call", TextUtils.isEmpty(maskedNumber) ? "no" : "yes");
                eventMap.put("provider", "sharedtaxi");
            } else {
                eventMap.put("make_the_call", TextUtils.isEmpty(maskedNumber) ? "no" : "yes");
                eventMap.put("provider", "via");
            }

            if (rideRepository != null && rideRepository.getRideId().isPresent()) {
                eventMap.put("ride_id", String.valueOf(rideRepository.getRideId().orElse(null)));
            }
            // The timestamp is formatted in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            eventMap.put("masked_number_clicked_ts", sdf.format(new Date()));
            eventMap.put("call_driver_clicked_page", "wait for ride");
            // This put replaces the ask_for_call entry set above, so the logged value is always
            // "True" or "False" depending on whether the supplier is SHARED_TAXI.
            eventMap.put("ask_for_call", driverSupplier.equals(RideSupplier.SHARED_TAXI) ? "True" : "False");
            eventMap.put("ride_supplier", driverSupplier.name());
            AnalyticsLogger.logCustomProperty("DriverMaskedNumber", MParticle.EventType.Navigation, eventMap);
            makeGenericCall(maskedNumber);
        }
    }

    private void logCustomEvent(@NonNull String action, @Nullable HashMap<String, String> eventMap) {
        // ride_id falls back to "NULL" when no ride id is present. The caller's entries are added
        // last, so a caller key such as phase overrides the computed value.
        AnalyticsLogger.logCustomProperty(action, MParticle.EventType.Other, new HashMap<String, String>() {{
            put("ride_id", rideRepository.getRideId().isPresent() ? String.valueOf(rideRepository.getRideId().get()) : "NULL");
            put("state", tripSupportButton.getIconStateForMParticle());
            put("phase", getCurrentStateName());

            if(eventMap != null && !eventMap.isEmpty()) {
                putAll(eventMap);
            }
        }});
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_map;
    }

    @Override
    public int getHeaderResource() {
        // Returns 0 instead of a layout id.
        return 0;
    }

    @Override
    public int getMapContainerId() {
        return R.id.map;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyMoreRides(BuyMoreRidesEvent buyMoreRidesEvent) {
    }

    @Override
    public void onCameraMoveStarted(int reason) {
    }

    /**
     * Passes the details to the details controller before hiding the progress layout.
     */
    private class DetailsResponseListener implements ResponseListener<DetailsResponse> {
        @Override
        public void onResponse(DetailsResponse detailsResponse) {
            getDetailsController().update(detailsResponse);
            hideProgressLayout2();
        }
    }

    class RideSettingErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            // Top-view clicks are re-enabled and currentRide is cleared before the error type is
            // examined, whatever that type is.
            logger2.debug("BOOK_FLOW, Enable top view clicks 19");
            enableTopViewClicks();
            currentRide = null;
            try {
                // Rethrowing inside try lets the catch clauses dispatch on the runtime subtype,
                // from the most specific to APIError as the fallback.
                throw error;
            } catch (AuthError ex) {
                AuthErrorHandler.handle(MapActivity.this, ex);
            } catch (TException te) {
                // A TException with an empty message resets nothing and shows no dialog.
                if (!TextUtils.isEmpty(te.getMessage())) {
                    resetBooking();
                    showErrorDialog((Throwable) te, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError e) {
                showServiceInactiveDialog(null, null);
            }
        }
    }

    public class DropOffAddressCallback implements QuoteListener {
        @Override
        public void onQuote(AddressData address) {

            // While booking is blocked, a quote changes no state at all.
            if (isBookingBlocked()) {
                return;
            }

            // The zone is looked up at the selection marker's position among the map polygons when
            // a marker exists; otherwise the current zone is used.
            final PaymentMethodMap ride = getMapManager() != null && getMapManager().getSelectionMarker() != null
                    ? findZone(getMapManager().getSelectionMarker().getPosition(), getMapManager().getPolygons()) : getCurrentZone();

            if (isManualSelectionWhitelistZone(ride)) {
                logger2.debug("onSetDropOffBlocking isPolygonManualSelectionWhitelistZone true");

                // The request carries the zone id, both points and the DROPOFF proposal; its
                // response decides between the confirm popup and the service-inactive dialog.
                withCredentials(credentials -> new DropoffUpdateRequest(credentials, ride.getId(), getPickupPoint(), getDropoffPoint(), ActiveProposal.DROPOFF, response -> {
                    if (response.isServiceActive()) {
                        try {
                            // currentRide and currentProposal are assigned before the popup is
                            // shown, so they stay set even if showing it throws.
                            currentRide = ride;
                            currentProposal = ActiveProposal.DROPOFF;
                            showConfirmPopupDialog(ride, response);
                        } catch (NullPointerException e) {
                            logger2.debug("BOOK_FLOW, Enable top view clicks 8");
                            enableTopViewClicks();
                            logger2.error("onSetDropOffBlocking ManualSelectionWhitelistsResponse nullPointerException\n" + e.getStackTrace());
                        }
                    } else {
                        logger2.debug("BOOK_FLOW, Enable top view clicks 9");
                        currentRide = null;
                        enableTopViewClicks();
                        showServiceInactiveDialog(response.getServiceInactiveErrorHeader(), response.getServiceInactiveErrorBody());
                    }
                }, new RideSettingErrorListener()).send());
            } else {
                logger2.debug("onSetDropOffBlocking isPolygonManualSelectionWhitelistZone false");

                // Coordinates are refreshed when a dropoff is already set or none exists yet. The
                // marker position is preferred over the camera target, and both dropoff fields
                // always get the same point.
                if (getAddressController().isDropoffSet() || dropoffLatLng == null) {
                    logger2.debug("1CLICK_STEP2, dropoff = " + dropoffLatLng + "; isSet = " + getAddressController().isDropoffSet());
                    if (getMapManager() != null && getMapManager().getSelectionMarker() != null) {
                        dropoffLatLng  = getMapManager().getSelectionMarker().getPosition();
                        destinationLatLng = getMapManager().getSelectionMarker().getPosition();
                    } else {
                        dropoffLatLng  = map.getCameraPosition().target;
                        destinationLatLng = map.getCameraPosition().target;
                    }
                }

                // Any proposal other than PICKUP is dropped, because the destination is about to
                // change.
                if (currentProposal != null && !currentProposal.equals(ActiveProposal.PICKUP)) {
                    currentProposal = null;
                }

                // Fallbacks cascade: when the quote has an empty address, name and proposal text
                // and currentAddress is "Main St", all three destination fields become "Main St".
                destinationAddress = TextUtils.isEmpty(address.getAddress()) ? currentAddress : address.getAddress();
                logger2.debug("GEOCODER_CHECK 2, mDestinationAddress = " + destinationAddress);
                destinationName = TextUtils.isEmpty(address.getName()) ? destinationAddress : address.getName();
                destinationForProposal = TextUtils.isEmpty(address.getProposalAddress()) ? destinationAddress : address.getProposalAddress();

                final AddressData currentDestinationAddress = new AddressData(destinationAddress, destinationName, destinationForProposal);

                // The fixed source tag identifies this caller to setDestination.
                setDestination(false, currentDestinationAddress, "MapActivity AddressFinderCallback");
            }
        }
    }

    protected interface ActionCallbackPair {
        void onStart2();
        void onFailure();
    }

    protected class RideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            // The progress layout is hidden before any dialog, whatever the error type.
            MapActivity.this.hideProgressLayout2();
            try {
                throw error;
            } catch (AuthError ex) {
                AuthErrorHandler.handle(MapActivity.this, ex);
            } catch (NoSuchRide ns) {
                // A missing ride and a ride-status error both show the server message and report
                // feedback failure only when the dialog is clicked.
                DialogUtils.showDialog(MapActivity.this, ns.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onRideFeedbackFailed();
                    }
                });
            } catch (RideStatusError rs) {
                DialogUtils.showDialog(MapActivity.this, rs.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onRideFeedbackFailed();
                    }
                });
            } catch (TException te) {
                MapActivity.this.showErrorDialog(te, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onRideFeedbackFailed();
                    }
                });
            } catch (APIError e) {
                // For other API errors the bottom dialog is refreshed on dismissal, but only if it
                // is still showing.
                MapActivity.this.showErrorDialog(e, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (isDialogShowing()) {
                            bottomDialog.refresh();
                        }
                    }
                });
            }
        }

    }

    protected class RideFeedbackResponseListener implements ResponseListener<RideFeedbackResponse> {
        /**
         * The ride id is captured at construction, so the response is credited to the ride the
         * request was made for.
         */
        private long rideID;

        public RideFeedbackResponseListener(long rideId) {
            rideID = rideId;
        }

        @Override
        public void onResponse(RideFeedbackResponse rideFeedbackResponse) {
            // The feedback is marked as sent before any UI work, so a later failure in this method
            // does not leave the ride counted as pending.
            rideFeedbackRepository.setFeedbackSent(rideID);
            currentRideId = null;
            hideProgressLayout2();
            confirmButtonDisabled = true;
            Optional<Credentials> credentialsOptional = credentialsProvider.getCredentials();
            // For a signed-in user, the stored help info's pending feedback ride id is reset to
            // -1; if there is no help info record, nothing is written.
            if (credentialsOptional.isPresent()) {
                long id = credentialsOptional.get().getId();
                UserHelpInfo userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(id);
                if (userHelpInfo != null) {
                    userHelpInfo.setPendingFeedbackRideId(-1L);
                    userHelpInfoRepository.updateUserHelpInfo(id, userHelpInfo);
                }
            }
            if (!TextUtils.isEmpty(rideFeedbackResponse.getFeedbackResponseText())) {
                currentRideId = rideFeedbackResponse.getFeedbackResponseText();
                // With response text, a type above 0 and detail options present, the details
                // dialog opens without the rate prompt. A type of 0 or less, or missing options,
                // takes the else branch.
                if (pendingFeedbackType > 0 && rideFeedbackResponse.getRiderFeedbackDetailsOptions() != null && rideFeedbackResponse.getRiderFeedbackDetailsOptions().getOptions() != null) {
                    logger2.info("Ride feedback message = " + currentRideId);
                    showRideFeedbackDialog(rideID, rideFeedbackResponse.getRiderFeedbackDetailsOptions(), false);

                } else {
                    // For example, type 5 with missing options and no rating selected yet shows
                    // the feedback dialog and then the thank-you dialog with the response text.
                    boolean showRateToast = pendingFeedbackType == 5 && !rateRepository.isSelected();

                    showRideFeedbackDialog(rideID, rideFeedbackResponse.getRiderFeedbackDetailsOptions(), showRateToast);
                    if (showRateToast) {
                        DialogUtils.showDialog(MapActivity.this, getString(R.string.rate_thank_you), rideFeedbackResponse.getFeedbackResponseText(), getString(R.string.ok));
                    }
                }

            } else {
                // With no response text, the rate flag depends only on the type being 5; the rate
                // repository is not checked.
                showRideFeedbackDialog(rideID, rideFeedbackResponse.getRiderFeedbackDetailsOptions(), pendingFeedbackType == 5);
            }
        }
    }
}
