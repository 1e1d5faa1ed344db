/*
 * Runs the rider's map screen: picking pickup and dropoff on the map, requesting ride proposals,
 * checking prescheduled rides, handling proposal deeplinks, asking for camera permission and
 * running a repeating heartbeat. Work is handed to several controllers and presenters reached
 * through fields and inherited getters, and this class decides which of their views are shown at
 * each step. prepareActivity branches on the inherited riderStatus, then marks the activity
 * prepared and centers the map at most once. Mutable flags such as isHeartbeatStarted,
 * isRidingHeartbeatEnabled, wasCenteredOnStart and bookingInProgress, plus pickupLatLng and
 * dropoffLatLng, are shared across these methods. API failures go through RideErrorListener, which
 * resets the UI before choosing a dialog by error type.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.transition.TransitionManager;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import via.rider.controllers.ActionBarController;
import via.rider.components.ProposalView;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.ticket.TicketToggleButton;
import via.rider.controllers.BookingController;
import via.rider.controllers.BookingController2;
import via.rider.controllers.BookingController3;
import via.rider.controllers.BottomControlsController;
import via.rider.controllers.PickupDropoffController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.ProposalController;
import via.rider.controllers.TripController;
import via.rider.dialog.ActionDialog;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.ErrorDialog;
import via.rider.dialog.ProgressDialog;
import via.rider.eventbus.event.MapViewState;
import via.rider.fragments.MapFragment;
import via.rider.frontend.booking.config.ConcessionToggle;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.booking.wav.WavInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.request.RideRequest;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.listeners.HelpCenterListener;
import via.rider.listeners.MapListener;
import via.rider.listeners.RideFlowListener;
import via.rider.listeners.map.MapGestureListener;
import via.rider.config.BookingFlow;
import via.rider.managers.BuildFeatures;
import via.rider.config.RideStatusHolder;
import via.rider.model.AddressType;
import via.rider.model.LocationSelectionTracker;
import via.rider.model.PinType;
import via.rider.model.ProposalDeeplink;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RateRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.TicketToggleSharedPrefs;
import via.rider.util.DialogUtils;
import via.rider.util.PermissionHandler;
import via.rider.util.address.ResolveAddressRequest;
import via.rider.util.address.provider.AddressNameProvider;

/**
 * The listener interfaces it implements route map, map-fragment, gesture, ride-flow and
 * help-center callbacks into this activity, so those callers depend on the activity being alive.
 */
public class MapActivity extends AddressSearchActivity implements RideFlowListener, MapFragment.Listener, MapListener, MapGestureListener, HelpCenterListener {
    protected static final ViaLogger logger2 = ViaLogger.getLogger(MapActivity.class);
    /**
     * Used to hide the dropoff suggestion list and to prepare pickup selection.
     */
    protected BookingController bottomSheetController;
    protected ActionBarController drawerToggle;


    /**
     * Only enabled or disabled, through setControllersEnabled.
     */
    protected PickupDropoffController rideProposalController;
    protected RideProposalRepository rideProposalRepository;
    protected PricingBreakdownRepository pricingBreakdownRepository;

    /**
     * Expanded or collapsed with the proposal view, asked whether it holds a proposal, and toggled
     * for clicks and profile refresh. Several callers read it without a null check, so it must be
     * set before them.
     */
    protected BookingController2 proposalController;
    /**
     * Takes the profile-payment view and the WAV button.
     */
    protected BookingController3 bookingController;
    /**
     * Only toggled in setControllersEnabled. Other code reaches the presenter through
     * getPickupDropoffPresenter(), not through this field.
     */
    protected PickupDropoffPresenter pickupDropoffController;

    protected String originName;
    protected String currentAddress;



    /**
     * Switched to the PROPOSAL view state on every setProposalVisible call, so it must be non-null
     * by then.
     */
    private TripController dropoffController;
    protected ProposalView driverBubble;



    /**
     * Owns the passenger count, recenter, schedule and share buttons. Its passenger count is what
     * gets saved for pricing.
     */
    protected BottomControlsController bottomSheetController3;

    private TextView dropoffEtaText;

    /**
     * Every view in this list is set to GONE in hideAllLayouts, so the list must be built before
     * that runs.
     */
    protected List<View> overlayViews;

    private EmailVerificationRepository emailVerificationRepository;

    protected String currentRideId;
    /**
     * Cleared at the start of each prescheduled validation request.
     */
    protected Long proposalId;

    /**
     * When it is visible and all profiles are opted in, a profile change hides the keyboard and
     * asks for new proposals.
     */
    private ProposalController expenseCodeMandatoryController;



    protected String pickupAddress;
    protected String dropoffAddress;

    double accuracyMeters;


    RideRequest pendingRequest;

    private ProgressDialog noDriverDialog;

    private ImageView centerPinImage;

    private LastProposalInfoRepository lastProposalInfoRepository;

    private TicketToggleButton ticketToggleButton;

    private String dialogTitle;
    private String dialogMessage;

    private RateRepository rateRepository;
    protected String destinationAddress;
    protected String destinationForProposal;

    private boolean areViewsDisabled = false;

    protected boolean topViewClickable = false;

    protected boolean bookingActive = false;
    private boolean isActivityPrepared = false;
    protected LatLng pickupLatLng;
    protected LatLng dropoffLatLng;

    protected boolean isPickupAddressAdded = true;
    protected boolean isDropoffAddressAdded = true;
    protected boolean bookingPending2 = false;
    // Set once the heartbeat loop is running, so a second one is never started
    private boolean isHeartbeatStarted = false;
    protected boolean bookingInProgress = false;
    protected boolean bookingInProgress2 = false;
    /**
     * Value in milliseconds: 30000 is 30 seconds.
     */
    protected int heartbeatIntervalMs = 30000;
    /**
     * Starts true, so only a later change from false to true restarts the heartbeat timer.
     */
    private boolean isRidingHeartbeatEnabled = true;


    /**
     * Set to true by the first onActivityStopped call and never cleared in this class.
     */
    private boolean bookingStarted = false;

    /**
     * Its start time is set when pickup selection is prepared. Locations and passenger count are
     * filled in just before the pickup/dropoff analytics event is built.
     */
    protected LocationSelectionTracker locationSelectionTracker = new LocationSelectionTracker();

    /**
     * Starts at 0. The tracker reads this field, while the pricing repository gets
     * bottomSheetController3.getPassengerCount().
     */
    protected int passengerCount = 0;

    /**
     * Both polygon ids may be null. Each one is added to the analytics event only when it is set.
     */
    protected Integer originPolygonId;
    protected Integer destinationPolygonId;

    private boolean isDropoffBlocked = false;

    protected ViaDrawerLayout drawerLayout;

    /**
     * Always US dollars ("USD") because the locale is fixed to Locale.US, whatever the device
     * locale.
     */
    String currencyCode = Currency.getInstance(Locale.US).getCurrencyCode();

    BookingFlow bookingFlow = new BookingFlow();

    private PermissionHandler permissionHandler = new PermissionHandler();

    private String dropoffName;

    /**
     * Holds a reference to this activity. It is run directly, once, by updateRidingHeartbeat.
     */
    private Runnable heartbeatRunnable = new HeartbeatRunnable(this);

    /**
     * An inner, non-static class, so it can call the activity's UI and heartbeat methods.
     */
    protected class RideErrorListener implements ErrorListener {

        /**
         * Resets the screen before any dialog appears: loading hidden, heartbeat stopped, proposal
         * and bottom-button clicks re-enabled, error shown in the top view.
         */
        @Override
        public void onErrorResponse(APIError error) {
            hideLoading();
            stopHeartbeat();
            enableProposalClicks(true);
            getTopViewController().showError(error);
            getBottomButtonsController().setButtonsEnabled(true);
            // Rethrow to dispatch on the concrete error type
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handleAuthError(MapActivity.this, e);
            } catch (RideStatusError e) {
                // The dialog's button listener is empty, so pressing it only dismisses the dialog.
                DialogUtils.showMessageDialog(MapActivity.this, e.getMessage(), (dialog, which) -> { });
            } catch (APIError apiError) {
                // For any other API error, pressing the dialog button sends an extra heartbeat.
                showApiErrorDialog(apiError, (dialog, which) -> {
                    logger2.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
                    sendExtraHeartbeat();
                });
            }
        }

    }

    /**
     * wasCenteredOnStart and wasMapTouched together gate the one-time centering at the end of
     * prepareActivity.
     */
    private boolean wasCenteredOnStart = false;
    private boolean wasMapTouched = false;

    private ErrorDialog boardingPassDialog;



    /**
     * Gives the address resolver the text now in the pickup or dropoff field. Every other address
     * type, such as PRESCHEDULED_DROPOFF, gets null.
     */
    private AddressNameProvider addressProvider = new AddressNameProvider() {
        @Override
        public String getAddressName(AddressType addressType) {
            switch (addressType) {
                case PICKUP:
                    return getPickupDropoffPresenter().getPickupAddress();
                case DROPOFF:
                    return getPickupDropoffPresenter().getDropoffAddress();
                default:
                    return null;
            }
        }
    };

    /**
     * Confirms the pickup and moves the screen to choosing a dropoff. It clears any old dropoff,
     * focuses the dropoff field, sets pickup to PICKUP_SET and dropoff to DROPOFF_NOT_SET, turns
     * pin and bottom button to DROPOFF, stops the heartbeat and re-enables the map. pickupLatLng
     * must be non-null, or the logging call throws NullPointerException.
     */
    public void switchToPickupMode(boolean updatePickupFields) {
        logger2.debug("1CLICK_STEP2, Hide dropoff suggestions list: set pickup");
        this.bottomSheetController.hideDropoffSuggestions();
        // The old dropoff is cleared through setDropOffAddress(null, ...) only when a dropoff
        // marker exists. The investigation tag names this path.
        if (getGoogleMapController().hasDropoffMarker()) {
            setDropOffAddress(null, true, new RequestFailureInvestigation(MapActivity.class, "setPickUp "));
        }
        logSetPickupEvent();
        clearDestinationAddress();
        logger2.debug("pickup set: " + pickupLatLng.toString());
        dropoffAddress = null;
        // 0 is View.VISIBLE.
        getPickupDropoffPresenter().setDropoffViewVisibility(0);
        getPickupDropoffPresenter().setDropoffClickable(true);

        getPickupDropoffPresenter().setDropoffHint(getString(tcl.lyon.R.string.dropoff_default_address));
        getPickupDropoffPresenter().setFocusedAddressType(AddressType.DROPOFF);
        // INVISIBLE hides the passenger count while keeping its layout space during dropoff
        // selection.
        bottomSheetController3.setPassengerCountVisibility(View.INVISIBLE);
        getGoogleMapController().setSelectedAddressType(AddressType.DROPOFF);
        getGoogleMapController().refreshPins();
        // Marker icons are refreshed against the current map center before the dropoff marker is
        // reset.
        updateMarkerIcons(getGoogleMapController().getMapCenter(), "setPickUp");
        getGoogleMapController().resetDropoffMarker();
        getPickupDropoffPresenter().setPickupState(PickupDropoffPresenter.PickupState.PICKUP_SET);

        logger2.debug("DROPOFF BLOCKED set dropoff state to false in setPickUp");
        getPickupDropoffPresenter().setDropoffState(PickupDropoffPresenter.DropoffState.DROPOFF_NOT_SET);

        bottomSheetController.setDropoffSuggestionsVisible(false);
        updateBottomPadding(0);
        getPickupDropoffPresenter().setDropoffBlocked(false);
        getGoogleMapController().updateCameraPadding();
        getGoogleMapController().showPickupMarker(updatePickupFields, this);

        setPinType(PinType.DROPOFF);
        bottomSheetController3.setRecenterButtonVisibility(View.VISIBLE);
        refreshBottomViews();
        bottomSheetController3.setScheduleButtonVisibility(View.VISIBLE);
        getBottomButtonsController().setButtonType(PickupDropoffController.ButtonType.DROPOFF);
        stopHeartbeat();

        // mapFragment can be null here, so interaction is re-enabled only when it exists.
        if (mapFragment != null) {
            mapFragment.setInteractionEnabled(true);
        }

        logger2.debug("ADDRESS_ISSUES, setPickUp, origin = " + pickupAddress + ", originForProposal = " + originName +
                ", destination = " + destinationAddress + ", destinationForProposal = " + destinationForProposal);

    }

    /**
     * Refreshes the profile-payment view with the favorites list. When all profiles are opted in,
     * it asks for new proposals if the proposal view is visible and on-demand booking isn't
     * blocked, and separately if the expense-code view is visible. Both branches can run in the
     * same call.
     */
    public void showProfilePaymentView(boolean optInAll) {
        logger2.debug("PROFILES, showProfilePaymentView");
        this.bookingController.showProfilePayment(getFavoritesList(), false, optInAll);
        if (proposalController != null) {
            logger2.debug("CHECK_NEW_PROPOSAL, update proposal profile view");
            proposalController.updateProfileView();
            if (proposalController.isVisible() && optInAll && !config.shouldBlockOnDemandBooking()) {
                logger2.debug("CHECK_NEW_PROPOSAL, switch profiles, request new proposals");
                requestNewProposals("showProfilePaymentView, switch profiles");
            }
        }

        if (expenseCodeMandatoryController != null && expenseCodeMandatoryController.isVisible()) {
            if (optInAll) {
                logger2.debug("CHECK_NEW_PROPOSAL, update from expense profile view");
                KeyboardUtils.hideKeyboard(this);
                requestNewProposals("showProfilePaymentView, updates expenses");
            }
        }

    }

    /**
     * Does nothing when proposalController isn't set.
     */
    private void updateProposalControllerState(boolean show) {
        if (proposalController != null) {
            proposalController.setShown(show);
        }
    }

    /**
     * Reports the result through callback. If the camera permission is already held it calls back
     * true at once. Otherwise it logs an impression and shows an explanation dialog: Continue goes
     * on to the system request, whose answer reaches callback through permissionHandler, and
     * Dismiss calls back false. Each choice is tracked after the callback path starts.
     */
    private void requestCameraPermission(@NonNull ActionCallback<Boolean> callback) {
        if (!PermissionHandler.hasPermissions(this, PermissionHandler.CAMERA_PERMISSIONS)) { // check permission
            AnalyticsLogger.logCustomProperty("camera_permission_impression", MParticle.EventType.Other,
                    new HashMap<String, String>() {{
                        // String.valueOf turns a null ride id into the text "null".
                        put("ride_id", String.valueOf(MapActivity.this.getCurrentRideId()));
                    }});
            new AnnouncementDialog(MapActivity.this, ActionDialog.Type.QR_CODE_PERMISSION, new Announcement(123L, getString(tcl.lyon.R.string.qr_scan_permission_message), Arrays.asList(new AnnouncementButton[]{new AnnouncementButton(getString(tcl.lyon.R.string.dismiss), AnnouncementButtonAction.DISMISS, null), new AnnouncementButton(getString(tcl.lyon.R.string.continue_btn), AnnouncementButtonAction.OPEN_CAMERA_PERMISSION, null)}), null, getString(tcl.lyon.R.string.qr_scan_permission_title), true), new ActionDialog.Listener() {
                @Override
                public void onConfirm() {
                    requestPermissionWithCallback(callback);
                    trackCameraPermissionChoice(true);
                }

                @Override
                public void onDismiss() {
                    callback.call(false);
                    trackCameraPermissionChoice(false);
                }
            }).show();
        } else {
            callback.call(true);
        }
    }

    /**
     * Passes this activity, a fixed request code and the caller's callback to permissionHandler,
     * which delivers the result.
     */
    private void requestPermissionWithCallback(ActionCallback<Boolean> callback) {
        permissionHandler.requestPermissions(MapActivity.this, 8, callback, PermissionHandler.CAMERA_PERMISSIONS);
    }

    /**
     * Overlay views, the ride controller and the top view are always hidden. The suggestion lists
     * are hidden only when hideDropOff is true.
     */
    private void hideAllLayouts(boolean hideDropOff) {
        logger2.debug("Hide all layouts");
        for (View view : this.overlayViews) {
            view.setVisibility(View.GONE);
        }
        getRideController().setHidden(true);
        getTopViewController().hide();
        // The map controller can be null, so clearing the map is guarded.
        if (getGoogleMapController() != null) {
            getGoogleMapController().clearMap();
        }
        if (hideDropOff) {
            hideDropoffSuggestions();
            hidePickupSuggestions();
        }
    }

    public void setProfilePaymentEnabled(boolean enable) {
        logger2.debug("PROFILES, enableProfilePaymentView = " + enable);
        this.bookingController.setProfilePaymentEnabled(enable);
    }

    /**
     * Lint is suppressed because the location permission is checked inline. Without the permission
     * or a map controller, the call does nothing.
     */
    @SuppressLint("MissingPermission")
    public void setMyLocationEnabled(boolean enabled) {
        if (getGoogleMapController() != null && PermissionHandler.hasPermissions(this, PermissionHandler.LOCATION_PERMISSIONS)) {
            getGoogleMapController().setMyLocationEnabled(enabled);
        }
    }

    /**
     * Hiding is unconditional. Showing needs three things: the app-config flag, with false as
     * fallback, non-null WAV info, and a view state of PU_DO or NONE. For example, with the flag
     * true and WAV info present but the state PROPOSAL, showWav is false and the button stays
     * hidden.
     */
    public void showWavButton(boolean show) {
        if (!show) {
            this.bookingController.setWavButtonVisible(false);
        } else {
            boolean isWavButtonEnabledInAppConfig = ObjectUtils.resolveOrElse(() -> getConfigResponse().getAppConfigurationMap()
                    .shouldDisplayWavToggleInMap(), false);

            MapViewState viewState = getBottomButtonsController().getViewState();
            boolean isLocationSet = MapViewState.PU_DO.equals(viewState) || MapViewState.NONE.equals(viewState);

            WavInfo wavInfo = getWavInfo();

            if (this.bookingController != null) {
                boolean showWav = isWavButtonEnabledInAppConfig &&
                        wavInfo != null && isLocationSet;
                logger2.debug("Show Wav button " + showWav);
                this.bookingController.showWavButton(showWav, wavInfo);
            }
        }
    }

    /**
     * Swipe and the toolbar indicator are switched together, so neither way can open the drawer
     * while it is disabled.
     */
    public void setDrawerEnabled(boolean enabled) {
        this.drawerLayout.setDrawerSwipeEnabled(enabled);
        this.drawerToggle.setDrawerIndicatorEnabled(enabled);
    }

    /**
     * Restarts the timer only when the flag goes from false to true, then stores the new flag. For
     * example, stored true and called with false: no restart, and the flag becomes false. A later
     * call with true restarts the timer. The runnable is started only on the first call.
     */
    private void updateRidingHeartbeat(boolean enabledNewHeartBeat) {
        logger2.debug("mIsEnabledRidingHeartbeat = " + isRidingHeartbeatEnabled);
        if (!isRidingHeartbeatEnabled && enabledNewHeartBeat) {
            restartHeartbeatTimer();
        }
        isRidingHeartbeatEnabled = enabledNewHeartBeat;
        if (isHeartbeatStarted) {
            //heartbeat is already running, no need to start another one
            return;
        }

        logger2.debug("startHeartBeat()");
        // run() runs the first beat at once on the calling thread. The flag below then blocks a
        // second start.
        heartbeatRunnable.run();
        isHeartbeatStarted = true;
    }

    /**
     * Applies the same enabled state to the proposal clicks and the bottom buttons, skipping
     * whichever controller is null.
     */
    private void enableProposalClicks(boolean enable) {
        logger2.debug("CHECK_PRICING_BREAKDOWN, enableProposalClicks = " + enable);
        if (proposalController != null) {
            proposalController.setClicksEnabled(enable);
        }
        if (getBottomButtonsController() != null) {
            getBottomButtonsController().setClickable(enable);
        }
    }

    /**
     * Each rider status prepares the screen differently. For NONE, and only when a sync was
     * requested, it resets to pickup selection and applies any deeplink. REQUESTED_RIDE only logs.
     * ACCEPTED_RIDE sends an important heartbeat and may show a deeplink conflict message. Every
     * status then marks the activity prepared and may center the map once.
     */
    private void prepareActivity(boolean didRequestSyncRideEvent) {
        logger2.debug(String.format("prepareActivity() -- %s", riderStatus));
        ProposalDeeplink deeplink = getDeeplinkFromIntent(getIntent());

        switch (riderStatus) {
            case NONE:
                if (didRequestSyncRideEvent) {
                    // Records when location selection began. The tracker later reports it in the
                    // pickup/dropoff event.
                    locationSelectionTracker.setStartTime(System.currentTimeMillis());
                    logger2.debug("IN_RIDE, hide in prepareActivity");
                    hideInRideViews();
                    if (getGoogleMapController() != null) {
                        getGoogleMapController().clearRoute();
                    }
                    resetRideViews();
                    if (getGoogleMapController() != null) {
                        getGoogleMapController().clearMarkers();
                    }
                    bottomSheetController3.setScheduleButtonVisibility(View.GONE);
                    bottomSheetController3.setShareButtonVisibility(View.GONE);
                    bottomSheetController3.setPassengerCountVisibility(View.VISIBLE);

                    boolean hasUserLocation = getGoogleMapController() != null
                            && getGoogleMapController().isUserLocationAvailable();
                    // The recenter button is INVISIBLE only when there is no user location and the
                    // location-button feature is off. Otherwise it is VISIBLE.
                    bottomSheetController3.setRecenterButtonVisibility((!hasUserLocation && !BuildFeatures.LocationButton.isEnabled())
                            ? View.INVISIBLE
                            : View.VISIBLE);

                    setPinType(PinType.PICKUP);
                    refreshBottomViews();
                    if (getGoogleMapController() != null) {
                        getGoogleMapController().setSelectedAddressType(AddressType.PICKUP);
                        getGoogleMapController().refreshPins();
                    }
                    setPinType(PinType.PICKUP);
                    logger2.debug("1CLICK_STEP2, set pickup controller prepare activity");
                    this.bottomSheetController.preparePickup();
                    // The deeplink is applied after pickup is prepared and before the PICKUP
                    // button type and focus are set.
                    if (deeplink != null) {
                        handleDeeplink(deeplink);
                    }
                    getBottomButtonsController().setButtonType(PickupDropoffController.ButtonType.PICKUP);
                    getPickupDropoffPresenter().setFocusedAddressType(AddressType.PICKUP);
                    getPickupDropoffPresenter().refreshViews();
                    updateAddressBar();

                    if (getOnboardingController() != null) {
                        getOnboardingController().show();
                    }
                } else {
                    logger2.debug(String.format("prepareActivity() -- %s break", riderStatus));
                }
                break;

            case REQUESTED_RIDE:
                logger2.debug("1CLICK_STEP2, rider status = REQUESTED_RIDE");
                break;

            case ACCEPTED_RIDE:
                logger2.debug("1CLICK_STEP2, rider status = ACCEPTED_RIDE");
                sendImportantHeartbeat(isDuringRide());
                logger2.debug("prepareActivity sending important hearbeat");

                // Needs a valid deeplink and the ride-status extra. The extra is removed after it
                // is read, so a later prepareActivity call doesn't repeat the message.
                // Enum.valueOf throws for a name it doesn't know.
                if (deeplink != null && deeplink.isValid() && getIntent().hasExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA")) {
                    PendingRideStatus pendingRideStatus = PendingRideStatus.valueOf(getIntent().getStringExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA"));
                    getIntent().removeExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA");

                    if (pendingRideStatus != null) {
                        if (PendingRideStatus.ACCEPTED.equals(pendingRideStatus)) {
                            showDeeplinkMessage(getString(tcl.lyon.R.string.deeplinking_already_in_pickup_msg));
                            // This break leaves the whole switch, so only the ACCEPTED message is
                            // shown.
                            break;
                        }
                        if (PendingRideStatus.BOARDED.equals(pendingRideStatus)) {
                            showDeeplinkMessage(getString(tcl.lyon.R.string.deeplinking_already_in_ride_msg));

                        }
                    }
                }
                break;

            default:
                break;
        }

        logger2.debug("SEARCHING MADDNESS mIsActivityPrepared = true");
        // Set for every rider status, including those that only log.
        isActivityPrepared = true;


        // True only when the presenter exists, is shown and has no pickup set yet.
        boolean isInPuNotSetMode = getPickupDropoffPresenter() != null
                && getPickupDropoffPresenter().isShown()
                && getPickupDropoffPresenter().getPickupState() == PickupDropoffPresenter.PickupState.PICKUP_NOT_SET;


        logger2.debug("CHECK_CURRENT_LOCATION, prepareActivity, mWasCenteredOnStartLocation = " +
                wasCenteredOnStart + ", mWasMapTouched = " + wasMapTouched + ", isInPuNotSetMode = "
                + isInPuNotSetMode + ", googleMapController = " + getGoogleMapController());
        // Centers only if nothing has centered or touched the map, pickup isn't set, a map
        // controller exists and there is no deeplink. The saved current-location extras are
        // removed first.
        if (!wasCenteredOnStart && !wasMapTouched && isInPuNotSetMode
                && getGoogleMapController() != null && deeplink == null) {
            logger2.debug("CHECK_CURRENT_LOCATION, prepareActivity, centerOnStartLocation");

            getIntent().removeExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT");
            getIntent().removeExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG");
            this.centerOnStartLocation();
        }
        // Set even when no centering happened, so later calls never center on the start location.
        wasCenteredOnStart = true;
    }

    /**
     * The first call sets bookingStarted. Later calls return early, so the flag ends true however
     * often this runs.
     */
    @Override
    public void onActivityStopped() {
        if (bookingStarted) {
            return;
        }

        bookingStarted = true;
    }

    /**
     * The argument only sets marker visibility. The map is then redrawn and the camera moved to
     * getCenterPosition(). Without a map controller, nothing happens.
     */
    public void updateMapControls(boolean updateMarkerIcons) {
        if (getGoogleMapController() != null) {
            getGoogleMapController().setMarkersVisible(updateMarkerIcons);
            getGoogleMapController().redraw();
            getGoogleMapController().moveCamera(this.getCenterPosition());
        }
    }

    /**
     * An expanded proposal panel is first collapsed with a delayed transition on rideFlowLayout.
     * proposalController then expands or collapses, and the trip controller is set to PROPOSAL
     * either way before the layout is updated.
     */
    public void setProposalVisible(boolean visible) {
        if (getProposalPanel().isExpanded()) {
            TransitionManager.beginDelayedTransition((ViewGroup) findViewById(tcl.lyon.R.id.rideFlowLayout));
            getProposalPanel().collapse();
        }
        if (visible) {
            proposalController.expand();
        } else {
            proposalController.collapse();
        }
        this.dropoffController.setViewState(MapViewState.PROPOSAL);
        updateLayout();
    }

    /**
     * Showing needs a concession toggle with a non-null id and showOnMap exactly TRUE (a null
     * Boolean counts as false), plus a view state of PU_DO or NONE. When updateVisibility returns
     * true, bottom padding is reset, and when showing, the map is recentered if present. The
     * checked state is restored from shared preferences.
     */
    public void setTicketToggleVisible(boolean visible) {
        if (visible) {
            boolean shouldShowTicketToggle = false;
            ConcessionToggle conToggle = ObjectUtils.resolveOrNull(
                    () -> getConfigResponse().getAppConfigurationMap().getConcessionToggle());
            if (conToggle != null && conToggle.getConcessionId() != null
                    && Boolean.TRUE.equals(conToggle.getShowOnMap())) {
                shouldShowTicketToggle = true;
            }
            MapViewState viewState = getBottomButtonsController().getViewState();
            boolean isLocationSet = MapViewState.PU_DO.equals(viewState) || MapViewState.NONE.equals(viewState);

            boolean displayTicketToggle = shouldShowTicketToggle && isLocationSet;
            logger2.debug("Show Ticket Toggle button " + displayTicketToggle);

            if (ticketToggleButton.updateVisibility(
                    displayTicketToggle ? View.VISIBLE : View.GONE)) {
                updateBottomPadding(0);
                if (getGoogleMapController() != null) {
                    centerOnStartLocation();
                }
            }
            if (displayTicketToggle) {
                boolean isChecked = TicketToggleSharedPrefs.Companion.getInstance(getApplicationContext()).isChecked();
                ticketToggleButton.setChecked(isChecked);
            }
        } else {
            if (ticketToggleButton.updateVisibility(View.GONE)) {
                updateBottomPadding(0);
            }
        }
    }

    /**
     * Clears proposalId, then follows one of three paths. Offline, a dialog re-enables map and
     * top-view interaction. With both coordinates set, it logs the selection, fetches validation,
     * then disables the address views and resolves the dropoff address. With a coordinate missing,
     * it only re-enables top-view clicks.
     */
    private void requestPrescheduledRideValidation(boolean enableTopViewNext) {
        proposalId = null;
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> {
                enableMapInteraction();
                logger2.debug("requestPrescheduledRideValidation, Enable top view clicks 23");
                enableTopViewClicks();
            });
        } else {
            logger2.debug("requestPrescheduledRideValidation()");
            if (pickupLatLng != null && dropoffLatLng != null) {
                getPickupDropoffPresenter().setLoading(true);
                // Old pricing breakdown data is dropped before the current passenger count is
                // saved.
                pricingBreakdownRepository.drop();
                pricingBreakdownRepository.savePassengersCount(bottomSheetController3.getPassengerCount());

                locationSelectionTracker.setLocations(getPickupDropoffPresenter(), pickupLatLng, dropoffLatLng);
                locationSelectionTracker.setPassengerCount(passengerCount);
                Map<String, String> event = locationSelectionTracker.toEventProperties();
                // Stored as "true" or "false" depending on whether a deeplink is pending.
                event.put("is_generated_by_deeplink", String.valueOf(pendingDeeplink != null));

                // Outside kiosk builds, the text "NULL" is sent, not a missing value.
                event.put("source", BuildFeatures.Kiosk.isEnabled() ? "kiosk" : "NULL");

                Integer originPolygonId = this.originPolygonId;
                if (originPolygonId != null) {
                    event.put("origin_polygon_id", String.valueOf(originPolygonId));
                }

                Integer destinationPolygonId = this.destinationPolygonId;
                if (destinationPolygonId != null) {
                    event.put("destination_polyogn_id", String.valueOf(destinationPolygonId));
                }

                AnalyticsLogger.logCustomProperty("requested ride - set pickup and drop off", MParticle.EventType.Transaction, event);

                // Both address-added flags are copied from the tracker after its locations are
                // set, so they match this request.
                isPickupAddressAdded = locationSelectionTracker.isPickupAddressAdded();
                logger2.debug("requestPrescheduledRideValidation, add pickup address = " + isPickupAddressAdded + "; " + pickupLatLng);
                isDropoffAddressAdded = locationSelectionTracker.isDropoffAddressAdded();
                logger2.debug("requestPrescheduledRideValidation, add dropoff address = " + isDropoffAddressAdded + "; " + dropoffLatLng);

                fetchPrescheduledValidation(validationResult -> {
                    logger2.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 6");
                    this.disablePickupDropoffViews();
                    // The route loader is shown only when no booking flow is in progress, and also
                    // when bookingFlow is null.
                    if (bookingFlow == null || !bookingFlow.isInProgress()) {
                        showRouteLoading();
                    }
                    // Resolution continues in PrescheduledDropoffCallback, which gets this
                    // activity and the validation result. addressProvider supplies the current
                    // field text.
                    resolveAddress(new ResolveAddressRequest(dropoffLatLng, AddressType.PRESCHEDULED_DROPOFF, false, new PrescheduledDropoffCallback(this, validationResult)), addressProvider);
                });
            } else {
                logger2.debug("requestPrescheduledRideValidation, Enable top view clicks 2");
                enableTopViewClicks();
            }
        }
    }

    /**
     * Each controller is switched only when present.
     */
    private void setControllersEnabled(boolean enable) {
        if (rideProposalController != null) {
            rideProposalController.setEnabled(enable);
        }
        if (this.pickupDropoffController != null) {
            this.pickupDropoffController.setEnabled(enable);
        }
    }

    /**
     * During a ride, it shows a pickup or in-ride message. When neither the proposal layout (0 is
     * View.VISIBLE) nor the controller is visible, it applies the link's pickup. Otherwise an
     * existing proposal blocks the link with a message. A showing driver bubble is closed, booking
     * and proposal state reset, and then the pickup applied. In any other case nothing happens.
     */
    private void handleDeeplink(@NonNull ProposalDeeplink deeplink) {
        if (deeplink != null && deeplink.isValid()) {
            if (isDuringRide()) {
                if (getRideController() != null && getRideController().isInPickup()) {
                    showDeeplinkMessage(getString(tcl.lyon.R.string.deeplinking_already_in_pickup_msg));
                } else {
                    showDeeplinkMessage(getString(tcl.lyon.R.string.deeplinking_already_in_ride_msg));
                }
            } else if (proposalLayout.getVisibility() != 0 && !proposalController.isVisible()) {
                applyDeeplinkPickup(deeplink);
            } else {
                if (this.proposalController.hasProposal()) {
                    showDeeplinkMessage(getString(tcl.lyon.R.string.deeplinking_already_in_proposal_msg));
                } else if (driverBubble != null && driverBubble.isShowing()) {
                    driverBubble.close();
                    bookingInProgress = false;
                    getBottomButtonsController().reset();
                    resetProposalState();
                    applyDeeplinkPickup(deeplink);
                }


            }
        } else { // if the link format is wrong
            showDeeplinkMessage(getString(tcl.lyon.R.string.deeplinking_wrong_link_msg));
        }
    }


    /**
     * Only logs analytics. ride_id is "NULL" when there is no ride. ride_status is sent only when
     * in a ride with a ride id and a non-null status.
     */
    @Override
    public void onHelpCenterClick() {
        AnalyticsLogger.logCustomProperty("help_center_click", MParticle.EventType.Transaction,
                new HashMap<String, String>() {
                    {
                        put("ride_id", MapActivity.this.rideRepository.getRideId().isPresent() ? String.valueOf(MapActivity.this.rideRepository.getRideId().orElse(null)) : "NULL");
                        put("ride_status", (MapActivity.this.isInRide() && MapActivity.this.rideRepository.getRideId().isPresent() && RideStatusHolder.getInstance().getStatus() != null) ? RideStatusHolder.getInstance().getStatus().name() : "NULL");
                        put("origin", "live_support");
                    }
                });
    }

    /**
     * A callback with no arguments and no result.
     */
    public interface SimpleCallback {
        void method();
    }


}
