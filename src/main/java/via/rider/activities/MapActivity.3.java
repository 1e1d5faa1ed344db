/*
 * Drives the rider map screen through idle, booking, accepted-ride and cancellation states on top
 * of AddressSearchActivity's map. Nested listeners receive server results for cancel, ride status,
 * heartbeat and ride details. Most of them hide the progress layout and forward the result to
 * getRideActions() or the route task. The error listeners then rethrow the APIError so that catch
 * clauses choose auth handling, a dialog or a log line. State lives in protected flags and
 * controller fields shared with subclasses. Heartbeat handlers such as onEmptyRideDetails and
 * onRideStatusCancelled restore the 30000 ms heartbeat interval and drop stored ride data when a
 * ride ends.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.List;

import tcl.lyon.R;
import via.rider.AlphaValues;
import via.rider.ViaRiderApplication;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.InRideLocationButton;
import via.rider.components.ProposalView;
import via.rider.components.map.AcceptedProposalView;
import via.rider.components.map.PassengersBubble;
import via.rider.components.support.TripSupportButton;
import via.rider.components.ticket.TicketToggleButton;
import via.rider.config.DurationTracker;
import via.rider.config.PlusOneConcessionManager;
import via.rider.config.RideFlags;
import via.rider.config.RideStatusHolder;
import via.rider.controllers.ActionBarController;
import via.rider.controllers.BookingController;
import via.rider.controllers.BookingController2;
import via.rider.controllers.BookingController4;
import via.rider.controllers.BottomSheetController;
import via.rider.controllers.PickupDropoffController;
import via.rider.controllers.routetask.ProposalController;
import via.rider.dialog.AlertDialog;
import via.rider.dialog.BottomDialog;
import via.rider.dialog.ConfirmDialog;
import via.rider.dialog.ErrorDialog;
import via.rider.dialog.LoadingDialog;
import via.rider.dialog.PassengerDialog;
import via.rider.eventbus.event.ProposalStatus;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.booking.account.EmailVerificationState2;
import via.rider.frontend.booking.payment.PaymentMethodMap;
import via.rider.frontend.booking.request.BookingRequest;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.RideRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.DetailsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.BatteryEfficientMode;
import via.rider.model.LocationSelectionState;
import via.rider.model.RideState;
import via.rider.model.UserHelpInfo;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.util.DialogUtils;
import via.rider.util.ErrorHandler;

public class MapActivity extends AddressSearchActivity implements RouteLoadCallback, SuggestionsFragment.FragmentListener, AddressLookup, BoundsListener, ActivityCallback {

    /**
     * Static logger shared by every instance and the nested listeners. Its messages carry tag
     * prefixes such as HB_RIDE_STATUS or BOOK_FLOW that group related steps.
     */
    protected static final ViaLogger logger2 = ViaLogger.getLogger(MapActivity.class);

    /**
     * Holds the BookingController bound to the dropoff suggestions layout, built in
     * initDropoffSuggestions. It is null until then, so disablePickupDropoffViews,
     * enableTopViewClicks and hideAllLayoutsExceptRideInfo need that call first.
     */
    protected BookingController bottomSheetController;
    /**
     * Its isShown() decides in onEmptyRideDetails whether the route task hears onNoActiveRide and
     * whether my-location is enabled. bookRide2 calls its onBookRide.
     */
    protected BookingController2 proposalController;
    /**
     * Created lazily by getAcceptedProposalController. logWaitForRideImpression reads the field
     * directly, so it relies on the getter having run earlier.
     */
    protected BookingController4 acceptedProposalController;
    /**
     * Re-enabled whenever stored ride data is dropped, in onEmptyRideDetails and
     * checkDuplicateBooking.
     */
    protected BottomSheetController bottomSheetController2;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected InRideLocationButton inRideLocationButton;
    /**
     * Holds the passenger count and the ETA, pickup, booking and dropoff rows. Several methods
     * check it for null before use and fall back to a count of 1.
     */
    protected ActionBarController bottomSheetController3;
    protected ABTestingRepository abTestingRepository;
    protected UserHelpInfoRepository userHelpInfoRepository;
    private ProposalController bannerController;
    protected PassengersBubble passengersBubble;
    BottomDialog bottomDialog;
    private EmailVerificationRepository emailVerificationRepository;
    private AppsFlyerEventsRepository appsFlyerEventsRepository;
    protected ProposalView bookingPanel;
    /**
     * Stores the saved passenger types. Saving null clears them, and every place that does so also
     * resets the displayed count to 1.
     */
    private PlusOneConcessionManager passengerChangeStore;
    private PassengerDialog proposalDialog;
    /**
     * hideAllLayoutsExceptRideInfo sets every view in this list to GONE, so the list must be
     * filled before that call.
     */
    protected List<View> overlayViews;
    private RelativeLayout rideFlowLayout;
    protected ConfirmDialog bookingDialog;
    private TripSupportButton tripSupportButton;
    private TicketToggleButton ticketToggleButton;
    private ImageView bottomMarkerImage;
    protected Long proposalId;
    RideRequest pendingRequest;
    protected LatLng pickupLatLng;
    private String dropoffName;
    private boolean autoZoomPending;
    private String dialogTitle;
    private boolean dropoffFromSuggestion;
    private String dialogMessage;
    private ErrorDialog boardingPassDialog;
    private String bookingPickupHeader;
    private AlertDialog confirmDialog;
    private String bookingEtaHeader;
    protected PaymentMethodMap currentRide;
    private LoadingDialog loadingDialog;
    private long lastRequestTime;

    protected boolean bookingActive = false;
    protected boolean dropoffPaddingReset = false;
    /**
     * Starts as PICKUP. updateEmailVerificationState resets the address view only while this is
     * PICKUP.
     */
    private LocationSelectionState addressType = LocationSelectionState.PICKUP;
    protected boolean bookingInProgress = false;
    protected boolean bookingInProgress2 = false;
    /**
     * Default heartbeat period in milliseconds. The ride-ended handlers call updateHeartbeatDelay
     * only when the value differs from 30000, which restores the default without redundant
     * updates.
     */
    protected int heartbeatIntervalMs = 30000;
    protected boolean isInRideLocationShown = false;
    protected boolean batteryModePromptShown = false;
    protected boolean bookingRetryPending = false;
    protected boolean bookingPending = false;
    private long lastHeartbeatTime = 0L;
    /**
     * Read by onRideStatusCancelled together with wasRideStatusChanged and cancelDialogShown to
     * decide whether a cancellation is applied or only recorded.
     */
    boolean isDriverSearchCancelled = false;
    public boolean cancelDialogShown = false;
    protected boolean heartbeatRequired = false;
    private boolean dropoffSelected = false;
    /**
     * One-shot marker. When onEmptyRideDetails finds it true, it skips the ride-state and
     * passenger reset and clears the flag.
     */
    private boolean rebookInProgress = false;

    /**
     * Handles a failed cancel request. Auth handling or an error dialog happens only while a
     * pickup marker exists, but the saved passenger types are always cleared and the count is
     * reset to 1.
     */
    protected class CancelRideErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {

            getRideActions().handleRequestError(error);
            hideProgressLayout2();

            if (getRouteTask().getPickupMarker() != null) {
                // Rethrowing lets the catch clauses choose a branch by the error's runtime type,
                // with the more specific AuthError tried first.
                try {
                    throw error;
                } catch (AuthError ae) {
                    AuthErrorHandler.handle(MapActivity.this, ae);
                } catch (APIError e) {
                    logger2.debug("Cancel ride error");
                    showError(e, (DialogInterface.OnClickListener) null);
                }
            }
            passengerChangeStore.savePassengerTypes((List) null);
            bottomSheetController3.setPassengerCount(1);
        }
    }

    /**
     * Returns the UI to its pre-request state before any dialog appears: ride state reset,
     * proposal clicks and bottom buttons enabled again.
     */
    protected class RideStatusErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            resetRideState();
            hideProgressLayout2();
            enableProposalClicks(true);
            getRideActions().handleRideStatusError(error);
            getBottomButtonsController().setButtonsEnabled(true);
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (RideStatusError e) {
                // A RideStatusError shows its own message. The button listener is empty, so
                // tapping only dismisses the dialog.
                DialogUtils.showMessageWithButton(MapActivity.this, e.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
            } catch (APIError e) {
                // For any other APIError, tapping the dialog sends an extra heartbeat so the ride
                // status is fetched again.
                showError(e, (dialog, which) -> {
                    logger2.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
                    sendExtraHeartbeat();
                });
            }
        }
    }

    /**
     * Every error reaching this listener is logged with its class and message and shown in a
     * dialog that has no click action.
     */
    private class EnjoyTheRideStringsErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            hideProgressLayout2();
            getRideActions().handleError(error);
            try {
                throw error;
            } catch (APIError e) {
                logger2.error("OnGetEnjoyTheRideScreenStringsError APIError: " + e.getClass().toString() + ": " + e.getMessage());
                showError(e, (DialogInterface.OnClickListener) null);
            }
        }

        private EnjoyTheRideStringsErrorListener(Activity activity) {}
    }

    protected interface ActionCallbackPair {
        void onStart2();
        void onFailure();
    }

    /**
     * Hands the ride details to the ride actions first, then hides the progress layout.
     */
    private class ProposalResponseListener implements ResponseListener<DetailsResponse> {

        @Override
        public void onResponse(DetailsResponse details) {
            getRideActions().handleDetails(details);
            hideProgressLayout2();
        }
    }

    /**
     * Ride actions and route task are each null-checked, so the error still reaches ErrorHandler
     * when either is missing.
     */
    private class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError err) {
            if(getRideActions() != null) {
                getRideActions().handleRouteError(err);
            }

            if (getRouteTask() != null) {
                getRouteTask().handleRouteError(err);
            }

            // ErrorHandler.handle may throw. An AuthError stops the heartbeat before auth
            // handling, so no further heartbeat requests follow. TException and any other
            // Throwable are only logged, which keeps the screen running.
            try {
                ErrorHandler.handle(MapActivity.this, err);
            } catch (AuthError e) {
                stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (TException e) {
                logger2.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
            } catch (Throwable e) {
                logger2.error("MapActivity.OnHeartBeatError Exception: " + e.getClass().toString() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Runs only while the boarding flag is unset, and sets that flag right after showing the
     * prompt, so the prompt appears once until the flag is cleared. A NONE mode stops
     * battery-efficient mode without setting the flag. Accepting enables the mode and logs it;
     * declining stops it.
     */
    private void showBatteryEfficientModePrompt() {
        if (!RideFlags.getInstance().isBoardingStarted()) {
            final BatteryEfficientMode batteryEfficiencyMode = getBatteryEfficiencyMode();
            if (!BatteryEfficientMode.NONE.equals(batteryEfficiencyMode)) {
                DialogUtils.showMessageWithButtons(this, batteryEfficiencyMode.getMessage(this), getString(R.string.yes_turn_on), (dialog, which) -> {
                    enableBatteryEfficientMode(batteryEfficiencyMode);
                    AnalyticsLogger.logCustomProperty("battery_efficient_mode_turned_on", MParticle.EventType.Transaction, new BatteryEfficientModeProperties(this, batteryEfficiencyMode));
                }, getString(R.string.no_thanks), (dialog, which) -> stopBatteryEfficientMode(), true);
                RideFlags.getInstance().setBoardingStarted(true);
                AnalyticsLogger.logCustomProperty("battery_efficient_mode_popup_shown", MParticle.EventType.Other, new HashMap<String, String>() {{
                    put("battery_efficient_mode_reason", batteryEfficiencyMode.name());
                }});
            } else {
                stopBatteryEfficientMode();
            }
        }
    }

    /**
     * The address view is reset only in PICKUP state when the account's email state is
     * NOT_VERIFIED and the views are not locked. A null account or null verification state falls
     * through to finishView, as does every other case that has an address controller.
     */
    private void updateEmailVerificationState() {
        AccountResponse accountResponse = ViaRiderApplication.getInstance().getComponent().getAccountResponse();
        if (getAddressController() != null && LocationSelectionState.PICKUP.equals(addressType) && accountResponse != null
                && accountResponse.getRiderAccount().getEmailVerificationState() != null
                && EmailVerificationState2.NOT_VERIFIED.equals(accountResponse.getRiderAccount().getEmailVerificationState().getState())
                && !getAddressController().isViewsLocked()) {
            getAddressController().resetView();
        } else if (getAddressController() != null) {
            getAddressController().finishView();
        }
    }

    private void showRideLayout() {
        hideAllLayouts(true);
    }

    /**
     * Mirrors the passenger count and the add and remove availability from the action bar
     * controller. It does nothing while that controller is null.
     */
    private void updatePassengersBubble() {
        if (bottomSheetController3 != null) {
            passengersBubble.setPassengersCountText(bottomSheetController3.getPassengerCount());
            passengersBubble.setAddPassengerButtonVisibility(bottomSheetController3.canAddPassenger());
            passengersBubble.setRemovePassengerButtonVisibility(bottomSheetController3.canRemovePassenger());
        }
    }

    /**
     * Besides hiding every overlay view, this disables the accepted-proposal controller, clears
     * the ride actions and empties the dropoff suggestions.
     */
    private void hideAllLayoutsExceptRideInfo() {
        logger2.debug("Hide all layouts except ride info");

        for (View view : overlayViews) {
            view.setVisibility(View.GONE);
        }

        getAcceptedProposalController().setEnabled(false);
        getRideActions().clearAll();
        logger2.debug("1CLICK_STEP2, Hide dropoff suggestions list: Hide all layouts");
        bottomSheetController.resetSuggestions();
    }

    /**
     * No-op when there is no route task, so suggestions are attached only once one exists.
     */
    private void bindSuggestionsController() {
        if (getRouteTask() != null) {
            getRouteTask().attachSuggestions(proposalController, suggestionsCallback);
        }
    }

    private void collapseRideDrawer() {
        if (getRouteTask() != null) {
            getRouteTask().collapseDrawer();
        }
    }

    /**
     * Order matters here: route overlays are cleared first, then the accepted-proposal layout is
     * reset and shown, and the supplier defaults to VIA. Pickup state is reset next, and an extra
     * heartbeat last fetches fresh ride status for the cleaned screen.
     */
    private void resetToIdleState() {
        clearPickupSelection();
        getAcceptedProposalController().resetLayout();
        getAcceptedProposalController().showLayout();
        setSupplierType(RideSupplier.VIA);
        refreshRideState();
        logger2.debug("Calling sendExtraHeartbeat() 8");
        sendExtraHeartbeat();
    }

    /**
     * Besides clearing route drawing, this detaches the accepted-proposal callback, so that
     * controller stops reporting to this screen, and resets the map wrapper.
     */
    private void clearPickupSelection() {
        isInRideLocationShown = false;
        if (getRouteTask() != null) {
            getRouteTask().clearRouteOverlay();
            getRouteTask().clearRoutePoints();
        }
        getAcceptedProposalController().setCallback(null);
        mapWrapper.reset();
    }

    /**
     * Marks the ride ACCEPTED_RIDE with a BOOKED status and no bottom button, and hides all action
     * bar rows. It then starts walking path updates and finally tears down route search, cache and
     * tracking on the route task.
     */
    private void updateScreenForAcceptedState() {
        logger2.debug("CHECK_ACCEPTED_FLOW, updateScreenForAcceptedState");
        setupMapListeners();
        rideState = RideState.ACCEPTED_RIDE;
        getBottomButtonsController().setStatus(ProposalStatus.BOOKED);
        getBottomButtonsController().setButtonType(PickupDropoffController.ButtonType.NO_BUTTON);
        isInRideLocationShown = true;
        if (bottomSheetController3 != null) {
            bottomSheetController3.setEtaVisibility(View.GONE);
            bottomSheetController3.setPickupVisibility(View.GONE);
            bottomSheetController3.setBookingVisibility(View.GONE);
            bottomSheetController3.setDropoffVisibility(View.GONE);
        }
        hideRideOptions();
        startWalkingPathUpdates();
        hideAllLayoutsExceptRideInfo();
        clearRideFlow();
        if (getRouteTask() != null) {
            getRouteTask().enableViewClicks();
            getRouteTask().resetRoute();
            getRouteTask().hideRouteDetails();
            getRouteTask().clearRouteCache();
            getRouteTask().resetRouteSearch();
            getRouteTask().stopRouteTracking();
        }
    }

    /**
     * Must run before anything that uses bottomSheetController. It also hands the controller to
     * the ride actions and registers this activity as its listener.
     */
    private void initDropoffSuggestions() {
        bottomSheetController = new BookingController(findViewById(R.id.dropoff_suggestions_layout));
        bottomSheetController.setListener(this);
        getRideActions().setBookingController(bottomSheetController);
    }

    /**
     * A saved total of 0 triggers a server fetch of passenger types. For example, saved types
     * totalling 3 set the count to 3 directly with no request. Success and failure both call
     * showPassengerLoading, and the final callback hides the loading state.
     */
    private void initPassengerBubble() {
        int passengerCount = PlusOneConcessionManager.getTotalPassengerCount(passengerChangeStore.loadSavedPassengerTypes(this));
        if (passengerCount == 0) {
            passengerChangeStore.fetchPlusOneTypes(this, response -> {
                logger2.info("initPassengerBubble: Got passenger count");
                bottomSheetController3.showPassengerLoading();
                bottomSheetController3.setPlusOneTypes(response.getPlusOneType());
            }, error -> {
                logger2.error("initPassengerBubble: Failed to get passenger count", error);
                bottomSheetController3.showPassengerLoading();
            }, callback -> bottomSheetController3.hidePassengerLoading());
        } else {
            bottomSheetController3.setPassengerCount(passengerCount);
        }
    }

    /**
     * Returns false when no bottom dialog has been created yet.
     */
    private boolean isDialogShowing() {
        return bottomDialog != null && bottomDialog.isShowing();
    }

    /**
     * Returns false when the route task, pickup marker, its position or the zone at that position
     * is missing. Otherwise it returns the zone's showWalkingMap flag.
     */
    private boolean isWalkingMapActivatedInPolygon() {
        logger2.debug("isWalkingMapActivatedInPolygon called");
        if (getRouteTask() != null && getRouteTask().getPickupMarker() != null) {
            LatLng location = getRouteTask().getPickupMarker().getPosition();
            if (location != null) {
                PaymentMethodMap zone = findZoneAt(location);
                logger2.debug("isWalkingMapActivatedInPolygon inside if returning " + (zone != null && zone.showWalkingMap()));
                return zone != null && zone.showWalkingMap();
            }
        }
        logger2.debug("isWalkingMapActivatedInPolygon returning false");
        return false;
    }

    /**
     * Booleans are sent as "True"/"False" or "Yes"/"No" strings. The collapse time falls back to
     * AlphaValues.DRAWER_AUTO_COLLAPSE_TIME_SEC when the A/B repository has no value. The map is
     * an anonymous HashMap filled in its initializer.
     */
    private void logWaitForRideImpression() {
        AnalyticsLogger.logCustomProperty("wait_for_ride_impression", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("is_van_img_available", acceptedProposalController.hasVanImage() ? "True" : "False");
            put("is_driver_img_available", acceptedProposalController.hasVanImage() ? "True" : "False");
            put("collapse_cancel_ride_drawer", abTestingRepository.isABBooleanEnabled("collapse_cancel_ride_drawer", false) ? "Yes" : "No");
            put("drawer_auto_collapse_time_in_sec", String.valueOf(abTestingRepository.getABIntegerVariable("drawer_auto_collapse_time_in_sec", AlphaValues.DRAWER_AUTO_COLLAPSE_TIME_SEC)));
            put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());
            put("is_qr", acceptedProposalController.isQrRide() ? "Yes" : "No");
        }});
    }

    /**
     * Delegates to bookPrescheduledRide with the event name "book_ride". Its callback ignores its
     * argument and calls the proposal controller's onBookRide.
     */
    private void bookRide2() {
        bookPrescheduledRide(callback -> proposalController.onBookRide(), "book_ride");
    }

    /**
     * Called when a heartbeat reports no ride details. It restores the default heartbeat, tells
     * the route task about the missing ride unless the proposal panel is showing, and clears
     * stored ride data.
     */
    private void onEmptyRideDetails() {
        logger2.debug("HB_RIDE_STATUS, onEmptyRideDetails");
        dropoffPaddingReset = false;
        if (heartbeatIntervalMs != 30000) {
            updateHeartbeatDelay(30000, "No Ride");
        }
        if (getRouteTask() != null && !proposalController.isShown()) {
            getRouteTask().onNoActiveRide();
        }
        // The short-circuit chain skips cleanup when a bottom dialog is showing, the ride id is
        // null, or it is an empty Optional. In those cases only rebookInProgress is cleared.
        if (bottomDialog != null && bottomDialog.isShowing() || rideRepository.getRideId() == null
                || rideRepository.getRideId().equals(Optional.empty())) {
            rebookInProgress = false;
        } else {
            // -1 stays as a marker when the Optional holds no value, and the help-info update
            // below is then skipped.
            long activeRideId = -1;
            if (rideRepository.getRideId().isPresent()) {
                activeRideId = (Long) rideRepository.getRideId().orElse(null);
            }
            if (activeRideId != -1) {
                // Records the ride id on the signed-in user's help info and creates a new entry
                // when that user has none.
                Optional<BookingRequest> usr = credentialsRepository.getCredentials();
                if (usr.isPresent()) {
                    long userId = usr.get().getId();
                    UserHelpInfo userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(userId);
                    if (userHelpInfo != null) {
                        userHelpInfo.a(activeRideId);
                        userHelpInfoRepository.updateUserHelpInfo(userId, userHelpInfo);
                    } else {
                        userHelpInfo = new UserHelpInfo(userId);
                        userHelpInfo.a(activeRideId);
                        userHelpInfoRepository.add(userHelpInfo);
                    }
                }
            }

            setSupplierType(RideSupplier.VIA);
            bottomSheetController2.setEnabled(true);
            // Without a rebook, ride state and passengers are reset to one. With a rebook, that
            // reset is skipped once and the flag is cleared.
            if (!rebookInProgress) {
                refreshRideState();
                if (bottomSheetController3 != null) {
                    bottomSheetController3.setPassengerCount(1);
                }
                passengerChangeStore.savePassengerTypes((List) null);
            } else {
                logger2.debug("Rebooking state");
                rebookInProgress = false;
            }
            appsFlyerEventsRepository.drop();
            dropRepositories();
        }
        // Runs on every path: top padding goes to 0, and my-location is enabled only while the
        // proposal panel is hidden.
        updateTopPadding(0);
        setMyLocationEnabled(!proposalController.isShown());
    }

    /**
     * Keeps the dialog result in bookingPanel. Tapping the button clears currentRide and
     * bookingInProgress before cancelBooking decides whether to restore map interaction.
     */
    private void showGpayErrorDialog() {
        bookingPanel = DialogUtils.showMessageWithButton(this, getString(R.string.gpay_error_booking_generate_nonce), (dialog, which) -> {
            currentRide = null;
            bookingInProgress = false;
            cancelBooking();
        });
    }

    /**
     * UI cleanup happens before the connectivity check, so an offline user sees the ride layout
     * cleared but only gets a connection dialog. The ride and booking state are reset only when
     * connected.
     */
    private void cancelRideConfirmed() {
        getAcceptedProposalController().hideLayout();
        collapseRideDrawer();
        clearPickupSelection();
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
        } else {
            proposalId = null;
            showProgressLayout2();
            resetRideState();
            // Keeps the current passenger count for the new booking and uses 1 when there is no
            // action bar controller.
            resetBooking(false, bottomSheetController3 != null ? bottomSheetController3.getPassengerCount() : 1);
            updateTopPadding(0);
            logRideEvent("Cancel_ride_confirmed");
        }
    }

    /**
     * Acts only when the bottom button is not DROPOFF. When a stored ride id is present, it drops
     * it and re-enables the bottom sheet before clearing any inactive ride.
     */
    private void checkDuplicateBooking() {
        if (!getBottomButtonsController().getButtonType().equals(PickupDropoffController.ButtonType.DROPOFF)) {
            showRideLayout();
            pickupLatLng = null;
            logger2.debug("CHECK_DO_DUPLICAION, 9. mPickupLatLng = " + pickupLatLng);
            if (rideRepository.getRideId() != null && !rideRepository.getRideId().equals(Optional.empty())) {
                bottomSheetController2.setEnabled(true);
                rideRepository.drop();
            }
            clearRideIfNotActive();
        }
    }

    /**
     * A cancellation is applied when the status changed and the driver search was not cancelled,
     * or when the status did not change but cancelDialogShown is already set. For example, a first
     * call with no status change and the flag false is skipped and sets the flag; an identical
     * second call then applies the cancellation and clears the flag.
     */
    private void onRideStatusCancelled() {
        logger2.debug("HB_RIDE_STATUS, onRideStatusCancelled, mWasRideStatusChanged = " + wasRideStatusChanged);
        if ((wasRideStatusChanged && !isDriverSearchCancelled) || (!wasRideStatusChanged && cancelDialogShown)) {
            logger2.debug("HB_RIDE_STATUS, !SKIP onRideStatusCancelled");
            rideState = RideState.NONE;
            proposalId = null;
            setDrawerEnabled(true);
            updateMapPadding(0);
            cancelDialogShown = false;
            dropoffPaddingReset = false;
            setSupplierType(RideSupplier.VIA);
            resetRideState();
            appsFlyerEventsRepository.drop();
            dropRepositories();
            if (rideRepository != null) {
                rideRepository.drop();
            }
            if (getRouteTask() != null) {
                getRouteTask().clearRouteSelection();
            }
            if (heartbeatIntervalMs != 30000) {
                updateHeartbeatDelay(30000, "Ride Canceled");
            }
        } else {
            logger2.debug("HB_RIDE_STATUS, SKIP onRideStatusCancelled");
            cancelDialogShown = true;
        }
    }

    /**
     * No-op until both the map wrapper and googleMap exist. Info-window clicks are always
     * disabled, and the touch listener is attached only when ride options may be shown.
     */
    protected void configureInfoWindow() {
        if (mapWrapper != null && googleMap != null) {
            mapWrapper.setInfoWindowClickable(false);
            googleMap.setOnInfoWindowClickListener(null);
            if (canShowRideOptions()) {
                mapWrapper.setInfoWindowTouchistener(onWrapperLayoutTouch);
            } else {
                mapWrapper.setInfoWindowTouchistener(null);
            }
        }
    }

    protected void enableMapInteraction() {
        resetDropoff(true);
    }

    /**
     * Pairs with enableTopViewClicks, which re-enables these same views and additionally makes the
     * bottom pickup and dropoff buttons usable.
     */
    protected void disablePickupDropoffViews() {
        logger2.debug("SUGGESTIONS_ISSUES, disableViewsWhileSettingPickupDropoff");
        getAddressController().disableViewClicks2();
        getRouteTask().disableViewClicks();
        bottomSheetController.disableViews();
        proposalController.disableViews();
    }

    /**
     * Map interaction is restored only when the held status is neither ACCEPTED nor BOARDED, so an
     * accepted or boarded ride keeps its layout. A null status counts as neither.
     */
    public void cancelBooking() {
        if (!PendingRideStatus.ACCEPTED.equals(RideStatusHolder.getInstance().getStatus())
                && !PendingRideStatus.BOARDED.equals(RideStatusHolder.getInstance().getStatus())) {
            enableMapInteraction();
        }
    }

    protected void enableTopViewClicks() {
        logger2.debug("SUGGESTIONS_ISSUES, enableViewsAfterPickupDropoffSet");
        getAddressController().enableViewClicks2();
        if (getRouteTask() != null) {
            getRouteTask().enableViewClicks();
        }
        bottomSheetController.enableViews();
        getBottomButtonsController().setPickupButtonEnabled(true);
        getBottomButtonsController().setPickupButtonClickable(true);
        getBottomButtonsController().setDropoffEnabled(true);
        getBottomButtonsController().setDropoffEnabled(true);
        proposalController.enableViews();
    }

    /**
     * Resets pickup state with the fixed argument pair false, true.
     */
    public void refreshRideState() {
        resetPickupState(false, true);
    }

    /**
     * Built on first call from the accepted-proposal layout and the support-center button. Later
     * calls return the same instance.
     */
    public BookingController4 getAcceptedProposalController() {
        if (acceptedProposalController == null) {
            AcceptedProposalView proposalView = findViewById(R.id.accepted_proposal_layout);
            acceptedProposalController = new BookingController4(proposalView, findViewById(R.id.ivWfrSupportCenterBtn));
        }
        return acceptedProposalController;
    }

    /**
     * The BookRide start time is saved before the connectivity check, so offline attempts are
     * timed too. Offline with a stored ride id disables the pickup button; the button is still
     * made clickable. Online, the pickup handler runs and the map is enabled.
     */
    protected void onPickupPressed() {
        logger2.debug("1CLICK_STEP2, Pickup pressed");
        if (canBook) {
            logger2.debug("BOOK_EVENT, save time");
            DurationTracker.getInstance().saveStartTime("BookRide");
            if (!ConnectivityUtils.isConnected(this)) {
                DialogUtils.showConnectionDialog(this, null);
                if (rideRepository.getRideId().isPresent()) {
                    logger2.debug("REFACT_BOOK, disable pickup button, prev state enable = " + getBottomButtonsController().isPickupButtonEnabled());
                    getBottomButtonsController().setPickupButtonEnabled(false);
                } else {
                    logger2.debug("BOOK_FLOW, onSetPickupBlocking, setPickupButtonClickable = true");
                    getBottomButtonsController().setPickupButtonClickable(true);
                }
                if (!ConnectivityUtils.isConnected(this)) {
                    logger2.debug("BOOK_FLOW, onSetPickupBlocking (no connection), setPickupButtonClickable = true");
                    getBottomButtonsController().setPickupButtonClickable(true);
                }
            } else {
                logger2.debug("BOOK_FLOW, onSetPickupBlocking (2), setPickupButtonClickable = true");
                getBottomButtonsController().setPickupButtonClickable(true);

                onSetPickUpClicked();
                isMapEnabled = true;
            }
        } else {
            // When booking is not allowed, the pickup button is only made clickable again.
            logger2.debug("BOOK_FLOW, onSetPickupBlocking (3), setPickupButtonClickable = true");
            getBottomButtonsController().setPickupButtonClickable(true);
        }
    }

    /**
     * Uses the inherited bookingController, not the dropoff suggestions field, to show loading. It
     * re-enables the proposal panel if it is visible, then requests the default location with a
     * failure tag naming this class and method.
     */
    public void fetchProfilePaymentAccount() {
        logger2.debug("PROFILES, getAccountDataForProfilePaymentView");
        bookingController.setLoading(true);
        if (proposalController.isShown()) {
            proposalController.setEnabled(true);
        }
        fetchDefaultLocation(new RequestFailureInvestigation(MapActivity.class, "getAccountDataForProfilePaymentView"));
    }

}
