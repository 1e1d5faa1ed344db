/*
 * Runs the rider's map screen: EventBus subscriber methods, all delivered on the main thread,
 * react to app events by driving the booking, proposal, bottom-sheet and map controllers.
 * onMapReady wires the dropoff, bottom-button, bounds and proposal controllers and the route
 * callbacks into the map controller. Proposal events then redraw proposals on the map and store
 * the fields that the booking step reads later. Account responses set the profile, balance,
 * book-button behavior and email warning, then post AccountLoadedEvent. Each server failure first
 * undoes progress and loading state and then shows a dialog, so the screen stays usable after an
 * error.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tcl.lyon.R;
import via.rider.ViaRiderApplication;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.BottomSheetDefaults;
import via.rider.callbacks.BottomSheetStateListener;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.ActionBarHelper;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.ProposalInfoView;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.SuggestedProposalView;
import via.rider.components.map.SupportActionsSheet;
import via.rider.components.support.TripSupportButton;
import via.rider.components.ticket.TicketToggleButton;
import via.rider.config.BookingFlow;
import via.rider.config.RideStatusHolder;
import via.rider.config.flags.RiderProfileFlag;
import via.rider.controllers.ActionBarController;
import via.rider.controllers.BasePresenter;
import via.rider.controllers.BookingController;
import via.rider.controllers.BottomSheetController;
import via.rider.controllers.DropoffController;
import via.rider.controllers.PickupDropoffController;
import via.rider.controllers.ProposalSelectionController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.controllers.routetask.ProposalController;
import via.rider.controllers.routetask.RouteTask;
import via.rider.controllers.routetask.RouteTaskCallbacks;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.DialogKinds;
import via.rider.dialog.LoadingDialog;
import via.rider.dialog.PassengerUpdateDialog;
import via.rider.eventbus.event.AccountLoadedEvent;
import via.rider.eventbus.event.GoToFavoritesEvent;
import via.rider.eventbus.event.HideDropoffSuggestionsEvent;
import via.rider.eventbus.event.InRideSupportButtonClickEvent;
import via.rider.eventbus.event.InRideViewVisibilityEvent;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.eventbus.event.LogoutEvent;
import via.rider.eventbus.event.NavigationDrawerClosedEvent;
import via.rider.eventbus.event.NavigationDrawerOpenedEvent;
import via.rider.eventbus.event.NextJourneysCountChangeEvent;
import via.rider.eventbus.event.PassengerCountChangeEvent;
import via.rider.eventbus.event.PickupStateEvent;
import via.rider.eventbus.event.PrescheduleTimeslotsEvent;
import via.rider.eventbus.event.ProposalChangedEvent;
import via.rider.eventbus.event.ProposalTimerFinishedEvent;
import via.rider.eventbus.event.ProposalViewTypeChangedEvent;
import via.rider.eventbus.event.RefreshEmailEvent;
import via.rider.eventbus.event.RequestProposalsAgainClickEvent;
import via.rider.eventbus.event.ShowWalkingRouteEvent;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.entity.payment.PaymentMethodMap;
import via.rider.frontend.booking.ride.PendingProposal;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.entity.support.ChatParams;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.request.PassengerCountEstimateRequest;
import via.rider.frontend.request.RideRequest;
import via.rider.frontend.request.SupportActionsRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.LocationSelectionState;
import via.rider.model.ProposalDeeplink;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RateRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.util.DeviceUtil;
import via.rider.util.DialogUtils;
import via.rider.util.PermissionHandler;
import via.rider.util.SessionManager;

public class MapActivity extends AddressSearchActivity
        implements RouteLoadCallback, SuggestionsFragment.FragmentListener,
        AddressLookup, BoundsListener, ActivityCallback {

    /**
     * A single static logger shared by every instance and by the inner error listeners.
     */
    protected static final ViaLogger logger = ViaLogger.getLogger(MapActivity.class);

    /**
     * bookingController receives the account, menu items, book click listener and badge
     * visibility; proposalController answers the proposal-state questions (isBooking,
     * isSuggestedProposalShown, hasTimeslots) that decide which branch the handlers take.
     */
    protected BookingController bookingController;
    protected ProposalSelectionController proposalController;
    protected BottomSheetController bottomSheetController2;
    protected PricingBreakdownRepository pricingBreakdownRepository;

    protected InRideLocationButton inRideLocationButton;
    /**
     * Despite its name this is an ActionBarController; it receives onMapLoaded and is set back to
     * state 1 after a failed cancellation.
     */
    protected ActionBarController bottomSheetController3;
    protected PickupDropoffController rideProposalController;

    protected RideProposalRepository rideProposalRepository;
    private DropoffController dropoffController;
    private ProposalController bannerController;
    private RideCounterRepository rideCounterRepository;
    private EmailVerificationRepository emailVerificationRepository;
    private RateRepository rateRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    private AnnouncementDialog announcementDialog;
    private RelativeLayout rideFlowLayout;
    @Nullable
    protected LatLng destinationLatLng;
    private GenericBottomSheetView bottomSheetView2;
    private TripSupportButton tripSupportButton;
    protected String pickupLabel;

    private TicketToggleButton ticketToggleButton;
    protected String dropoffLabel;
    private String rideLabel;
    protected Long proposalId;
    RideRequest rideRequest;
    protected LatLng pickupLatLng;
    private String dropoffName;
    private String dialogTitle;
    private String dialogMessage;
    private String bookingPickupHeader;
    private PassengerUpdateDialog confirmDialog;
    private String bookingEtaHeader;
    protected Integer passengerCount;
    private String bookingCostHeader;
    /**
     * proposalId, proposalFlagged, pendingProposal, dropoffName and the dialog and header strings
     * around here are all overwritten together on every ProposalChangedEvent.
     */
    protected PendingProposal pendingProposal;
    protected PaymentMethodMap paymentMethods;
    protected ViaDrawerLayout drawerLayout;
    protected ActionBarHelper drawerToggle;
    private LoadingDialog loadingDialog;
    private ZendeskSupportActionsController zendeskActionsController;
    private LocationCallback locationCallback;

    private PermissionHandler debouncer = new PermissionHandler();
    private Optional<String> pendingAnnouncementText = Optional.empty();

    protected boolean dropoffEnabled = false;
    protected boolean bookingActive = false;
    /**
     * Location selection starts in the pickup state.
     */
    private LocationSelectionState selectionState = LocationSelectionState.PICKUP;
    private String statusLabel = "N/A";
    protected boolean rideRequested = false;
    private boolean batteryModePromptShown = false;
    protected boolean bookingStarted = false;
    protected boolean proposalFlagged = false;
    /**
     * Stays null until set elsewhere; while null the support-actions request sends -1 instead of
     * an ordinal.
     */
    private PendingRideStatus currentRideStatus = null;
    /**
     * Method reference passed to the map controller as the route-start listener in onMapReady, so
     * each route start calls setupMapListeners again.
     */
    private RouteTask.Listeners.RouteStartListener pickupCallback = this::setupMapListeners;

    /**
     * One flow object kept for the activity's lifetime and handed to
     * proposalController.showTimeslots.
     */
    BookingFlow bookingFlow = new BookingFlow();

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause, so bookingActive is false whenever the activity is not in the
        // foreground.
        bookingActive = false;
    }

    /**
     * Used as the book-button handler only when DeviceUtil.isBookingEnabled() is true; see
     * onGetAccountResponse.
     */
    private View.OnClickListener bookButtonClickListener = v -> {
        // Connectivity is checked first, so an offline rider sees an alert and neither personas
        // nor payment are requested.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showAlert(this);
            return;
        }
        // Persona selection takes priority over payment. While proposalController reports a
        // booking in progress the click does nothing, so repeated taps cannot start a second
        // booking.
        if (bookingController.isPersonaSelectionRequired()) {
            loadPersonas();
        } else if (!proposalController.isBooking()) {
            fetchProfilePaymentAccount();
        }
    };

    /**
     * Handles a failed cancel-ride call: logs it, removes the progress layout, shows the error
     * only when the Google map exists, then always clears passenger changes and resets
     * bottomSheetController3.
     */
    protected class CancelRideErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {

            getRideAnalytics().logCancelRideError(error);
            hideProgressLayout2();

            // With no Google map the error is neither routed nor shown, but the cleanup below
            // still runs.
            if (MapActivity.this.getMapController().getGoogleMap() != null) {
                try {
                    // Rethrows the error only to route it by runtime type. AuthError is caught
                    // first so authentication failures reach AuthErrorHandler, and every other
                    // APIError gets the generic error dialog; nothing leaves this block.
                    throw error;
                } catch (AuthError e) {
                    AuthErrorHandler.handle(MapActivity.this, e);
                } catch (APIError e) {
                    logger.debug("Cancel ride error");
                    MapActivity.this.showErrorDialog((Throwable) e, (DialogInterface.OnClickListener) null);
                }
            }

            // Runs whether or not a dialog was shown, so stored passenger changes never outlive a
            // failed cancellation.
            MapActivity.this.passengerChangeStore.setPassengerChanges((List) null);
            MapActivity.this.bottomSheetController3.setState(1);

        }
    }

    /**
     * Handles a failed ride request. The request animation, progress layout, proposal clicks and
     * bottom buttons are all restored before any dialog, so the rider can try again at once.
     */
    protected class RideRequestErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {

            stopRequestAnimation();
            hideProgressLayout2();
            enableProposalClicks(true);
            getRideAnalytics().logRideRequestError(error);
            getBottomButtonsController().setButtonsEnabled(true);

            // Same rethrow-and-catch routing as in CancelRideErrorListener: auth errors go to
            // AuthErrorHandler, RideStatusError shows its own message with a button that does
            // nothing, and any other APIError shows the API error dialog.
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (RideStatusError e) {
                DialogUtils.showMessageWithButton(MapActivity.this, e.getMessage(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing to do when the message is dismissed
                            }
                        });
            } catch (APIError e) {
                MapActivity.this.showApiErrorDialog(e,
                        (dialog, which) -> {
                            logger.debug("Cancel ride error, calling sendExtraHeartbeat() " + "12");
                            sendExtraHeartbeat();
                        });
            }
        }
    }

    /**
     * Called when the rider changes the passenger count; asks the server for an estimate before
     * anything is applied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEstimateNewRide(PassengerCountChangeEvent event) {

        // Shown before the request, and hidden on both the success and the failure path.
        showProgressLayout2();

        // The ride id falls back to null when there is no active ride; city id and credentials
        // come from the current session.
        new PassengerCountEstimateRequest(event.getPassengerCount(), (Long) activeRideInfo.getRideId().orElse(null), getRiderCredentials(), cityRepository.getCity().getCityId(), getDeviceDetails(),
                response -> {

                    logger.debug("PassengerCountChangeEstimateRequest, SUCCESS");

                    hideProgressLayout2();

                    // Three outcomes. A successful response with a non-empty announcement body
                    // opens the estimate dialog. An announcement on a response that is not
                    // successful opens the "update possible" dialog. With no announcement or an
                    // empty body, the count is applied at once, whatever isSuccess returns. For
                    // example, isSuccess false with a null announcement still reaches
                    // updatePassengerCount.
                    if (response.isSuccess() && response.getAnnouncement() != null && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
                        // The accept listener gets both the event and the response; the "update
                        // possible" branch below passes only the event.
                        confirmDialog = new PassengerUpdateDialog(this, DialogKinds.Kind.PASSENGERS_ESTIMATE, response.getAnnouncement(), new PassengerEstimateAcceptListener(this, event, response));
                        confirmDialog.show();

                    } else if (response.getAnnouncement() != null && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
                        confirmDialog = new PassengerUpdateDialog(this, DialogKinds.Kind.PASSENGERS_UPDATE_POSSIBLE, response.getAnnouncement(), new PassengerEstimateUpdateListener(this, event));
                        confirmDialog.show();

                    } else {
                        getAcceptedProposalController().updatePassengerCount(event.getPassengerUpdate());
                    }
                },
                error -> {

                    logger.debug("PassengerCountChangeEstimateRequest, FAIL");

                    hideProgressLayout2();
                    // Request failures show the server message; its button runs
                    // PassengerEstimateCancelListener with the original event.
                    DialogUtils.showMessageWithButton(this, error.getMessage(),
                            new PassengerEstimateCancelListener(this, event));
                }).send();
    }

    /**
     * Priority 1 means EventBus delivers the account response here before lower-priority
     * subscribers of the same event.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onGetAccountResponse(AccountResponse accountResponse) {
        showWelcomeMessage(accountResponse.getMessage());

        ExceptionHandlerWrapper wrapper = ViaRiderApplication.getInstance().getExceptionHandler();

        wrapper.setUserData("rider_id", getRiderCredentials().getId());

        // ViaPass counts as available when there is at least one subscription purchase option or
        // the account already has an active subscription. A null or empty option list with no
        // active subscription gives false.
        viaPassRepository.setViaPassAvailable(
                (accountResponse.getSubscriptionPurchaseOptions() != null && !accountResponse.getSubscriptionPurchaseOptions().isEmpty())
                        || accountResponse.getRiderAccount().getActiveSubscription() != null);

        if (getRiderCredentials() != null) {

            wrapper.setUserId(String.valueOf(getRiderCredentials().getId()));

        }

        // The account is stored app-wide before the profile is applied, so later steps and
        // AccountLoadedEvent subscribers work from this account.
        ViaRiderApplication.getInstance().getAccountManager().setRiderAccount(accountResponse.getRiderAccount());

        applyRiderProfile(accountResponse.getRiderAccount().getRiderProfile());
        // Profile features are set up only behind RiderProfileFlag; menu and analytics profile
        // updates below always run.
        if (RiderProfileFlag.isEnabled()) {
            setupProfileFeatures(accountResponse.getRiderAccount().getRiderProfile());
        }
        updateMenuProfile(accountResponse.getRiderAccount().getRiderProfile());
        updateAnalyticsProfile(accountResponse.getRiderAccount().getRiderProfile());

        setRiderId(getRiderCredentials().getId());

        logger.debug("Rides count = " + rideCounterRepository.getFinishedRidesCount());

        logger.debug("Balance = " + accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());

        setBalanceText(accountResponse.getRiderAccount().getAccountBalance().getBalanceAsString());

        getRideAnalytics().onAccountLoaded(accountResponse);


        // The account is set on bookingController before its menu items and click listener are
        // set.
        bookingController.setAccount(accountResponse);

        bookingController.setMenuItems(getMenuItems(), false, false);
        // When booking is disabled on this device the book button runs onTicketToggleClick instead
        // of the booking listener.
        if (DeviceUtil.isBookingEnabled()) {
            bookingController.setBookClickListener(bookButtonClickListener);
        } else {
            bookingController.setBookClickListener(onTicketToggleClick);
        }

        // The warning title is copied only when an address controller exists and the account has
        // an email verification state; updateEmailVerificationState runs either way.
        if (getAddressController() != null && accountResponse.getRiderAccount().getEmailVerificationState() != null) {
            getAddressController().setEmailWarningTitle(accountResponse.getRiderAccount().getEmailVerificationState().getWarningTitle());
        }
        updateEmailVerificationState();

        // Posted only after all account-dependent state above is in place, followed by showing the
        // ride UI and loading the concession toggle.
        ViaRiderApplication.getInstance().getEventBus().e(new AccountLoadedEvent());

        showRideUi();

        loadConcessionToggle();

    }

    /**
     * Loads prescheduling timeslots; every path below ends by clearing the loading flag set here,
     * either at once or when the rider dismisses the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetPreschedulingTimeslots(PrescheduleTimeslotsEvent event) {
        setTimeslotsLoading(true);
        loadPreschedulingTimeslots(new BookingFlow.FlowListener() {
            @Override
            public void onTimeslotsLoaded() {
                logger.debug("Prescheduling: got timeslots");

                // If the controller is missing or has no timeslots after loading, the rider gets
                // the server error dialog instead of a picker.
                BasePresenter controller = MapActivity.this.proposalController;
                if (controller != null && controller.hasTimeslots()) {
                    // A successful showTimeslots opens the preschedule picker; a failed one only
                    // re-enables clicks on the top view.
                    proposalController.showTimeslots(bookingFlow, success -> {
                        if (success) {
                            MapActivity.this.showPreschedulePicker(true);
                        }
                        else {
                            MapActivity.this.enableTopViewClicks();
                        }

                        MapActivity.this.setTimeslotsLoading(false);
                    });
                }
                else {
                    // Stored as the active dialog; the loading flag is cleared only when the rider
                    // taps its button.
                    setActiveDialog(DialogUtils.showMessageWithButton(
                            MapActivity.this,
                            getString(R.string.error_server),
                            (dialog, which) -> MapActivity.this.setTimeslotsLoading(false)));
                }
            }

            @Override
            public void onError(APIError error) {
                logger.error("Prescheduling: error when getting timeslots", error);
                // The API error dialog is also stored as the active dialog and clears the loading
                // flag on dismissal.
                MapActivity.this.setActiveDialog(MapActivity.this.showApiErrorDialog(error, (dialog, which) -> {
                    MapActivity.this.setTimeslotsLoading(false);
                }));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToFavoritesSelected(GoToFavoritesEvent event) {
        // The Handler is bound to the main looper because this subscriber runs on the main thread;
        // openFavorites runs 300 ms later rather than inside this event delivery.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MapActivity.this.openFavorites();
            }
        }, 300);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.debug("1CLICK_STEP2, onNewIntent(" + intent +")");
        // A "page" extra equal to "zopim_chat_page" opens the chat with no parameters. Any other
        // intent, including one without the extra, is checked for a proposal deeplink, which is
        // handled only when parsing returns non-null.
        String pageExtra = intent.getStringExtra("page");
        if (!TextUtils.isEmpty(pageExtra) && pageExtra.equals("zopim_chat_page")) {
            zendeskActionsController.openChat((ChatParams) null);
        } else {
            ProposalDeeplink deeplink = parseProposalDeeplink(intent);
            if (deeplink != null) {
                handleProposalDeeplink(deeplink);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideDropoffSuggestions(HideDropoffSuggestionsEvent event) {
        // Only logs; no UI changes happen here.
        logger.debug("1CLICK_STEP2, Hide dropoff suggestions, not enough items");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInRideSupportButtonClick(final InRideSupportButtonClickEvent event) {
        logger.debug("SupportCenter: Requesting support actions");
        // The sheet starts in its loading state and stays so until a response or error arrives.
        final SupportActionsSheet supportSheet = new SupportActionsSheet(this).setLoading(true);
        // A null ride status is sent as -1, otherwise as the enum ordinal.
        final SupportActionsRequest request = new SupportActionsRequest(
                getRiderCredentials(),
                getAppDetails(), getDeviceDetails(),
                "1", getRiderCredentials().getId(),
                currentRideStatus == null ? -1 : currentRideStatus.ordinal(),
                response -> ActivityUtil.scheduleOnMainThread(() -> {
                    logger.debug("SupportCenter: support actions received");
                    saveSupportActions(response);
                    showSupportActions(supportSheet, response);
                }, 1000),
                error -> ActivityUtil.scheduleOnMainThread(() -> {
                    logger.error("SupportCenter: support actions error", error);
                    showSupportActions(supportSheet, null);
                }, 1000));

        // The listener is installed before the sheet is shown and the request sent. Collapsing or
        // hiding the sheet cancels the request, so closing the sheet stops the pending call.
        bottomSheetView2.setStateListener(
                new BottomSheetStateListener() {
                    @Override
                    public void onStateChanged(@NonNull View view, int newState) {
                        if ((newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) &&
                                request != null) {
                            logger.debug("SupportCenter: cancel support actions request");
                            request.cancel();
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                        BottomSheetDefaults.onSlide(this, bottomSheet, slideOffset);
                    }

                    @Override
                    public int getStateToPerformCloseAction() {
                        return BottomSheetDefaults.getStateToPerformCloseAction(this);
                    }
                });
        // Shown hideable, collapsed and dimmed; request.send runs only after this.
        bottomSheetView2.setContent(supportSheet)
                .setHideable(true)
                .setExpanded(false)
                .setDimmed(true)
                .show(true);

        request.send();
        logAnalyticsEvent("live_support_icon_click", (HashMap) null);
    }

    @Subscribe(threadMode =  ThreadMode.MAIN)
    public void onInRideViewVisibilityChange(InRideViewVisibilityEvent event) {
        // When the in-ride view is visible the support button is hidden. Otherwise the button is
        // set up only if the concession toggle cannot be shown on the map; when it can, nothing
        // changes.
        if (event.isVisible()) {
            tripSupportButton.setVisibility(View.GONE);
            updateBottomOffset(0);
        } else if (!Boolean.TRUE.equals(ObjectUtils.resolveOrElse(
                () -> getAppConfiguration().getAppConfigurationMap().getConcessionToggle().canShowOnMap(), false))) {
            // the support button is not shown while the concession toggle can be shown on the map
            HeartbeatResponse heartbeat = RideStatusHolder.getInstance().getHeartbeat();
            // A missing heartbeat passes null trip support; the bottom offset is reset only when
            // the button reports itself visible.
            tripSupportButton.setTripSupport(heartbeat != null ? heartbeat.getTripSupport() :  null, visible -> {
                if (visible) {
                    updateBottomOffset(0);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInboxCountChange(InboxCountChangeEvent event) {
        // 0 and 8 are the values of View.VISIBLE and View.GONE. This path looks only at the inbox,
        // while onNextJourneysCountChange also counts prescheduled rides.
        bookingController.setBadgeVisibility(hasUnreadInbox() ? 0 : 8);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        logger.debug("onLogoutEvent");
        // Logout happens only after confirmation. "Yes" ends the session and then clears ride
        // data; "No" has no listener and only closes the dialog.
        DialogUtils.showMessageWithButtons(this, getString(R.string.logout_message),
                getString(R.string.logout_yes),
                (dialog, which) -> {
                    SessionManager.getInstance().logout();
                    clearRideData();
                },
                getString(R.string.logout_no),
                null,
                false);
    }

    @Override
    public void onMapLoaded() {
        // bottomSheetController3 may still be null when the map loads, hence the guard; it is
        // notified before the superclass.
        if (bottomSheetController3 != null) {
            bottomSheetController3.onMapLoaded();
        }
        super.onMapLoaded();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The superclass runs first; the lines below rely on mapView and getMapController() being
        // available afterwards.
        super.onMapReady(googleMap);

        // A new ProposalController is built on every onMapReady call and replaces any earlier one.
        bannerController = new ProposalController(this, mapView);

        // Nothing is wired when there is no map controller; the marker step below still runs.
        if (getMapController() != null) {
            getMapController().setDropoffController(dropoffController);
            getMapController().setBottomButtonsController(getBottomButtonsController());
            getMapController().setBoundsListener((BoundsListener) this);
            getMapController().setProposalController(bannerController);
            getMapController().setRouteCallbacks(pickupCallback,
                    new RouteTaskCallbacks.LocationSupplier() {
                        @Override
                        public LatLng getLocation() {
                            return destinationLatLng;
                        }
                    });
        }

        // Deferred until markers are ready. Only an ACCEPTED ride status draws the suggested
        // walking route; any other status, or none, does nothing.
        getMapMarkerController().doWhenMapReady(() -> {
            if (RideStatusHolder.getInstance().getRideStatus() != null) {

                switch (RideStatusHolder.getInstance().getRideStatus()) {
                    case ACCEPTED:
                        // Draw suggested walking route
                        onShowWalkingRoute(new ShowWalkingRouteEvent());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationDrawerClosed(NavigationDrawerClosedEvent event) {
        // Together with onNavigationDrawerOpened this hides the email warning while the drawer is
        // open and brings it back when it closes, only if a warning exists.
        if (getAddressController().hasEmailWarning()) {
            getAddressController().showEmailWarning();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationDrawerOpened(NavigationDrawerOpenedEvent event) {
        if (getAddressController().hasEmailWarning()) {
            getAddressController().hideEmailWarning();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextJourneysCountChange(NextJourneysCountChangeEvent event) {
        logger.debug("Prescheduled rides count change. New value = " + event.getCount());
        // The badge shows when the inbox has unread items, or when the city allows prescheduling
        // and the count is above zero. For example, with no unread inbox and prescheduling
        // allowed, a count of 2 gives VISIBLE and 0 gives GONE.
        bookingController.setBadgeVisibility(hasUnreadInbox() || (cityConfig.allowPreschedulingRides() &&
                event.getCount() > 0) ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPickupAddressClick(PickupStateEvent event) {
        // With no pickup the pin is hidden, bottom buttons reset and the search opened; with a
        // pickup its confirmation is shown. Other states are ignored.
        switch (event.getState()) {
            case PICKUP_NOT_SET:
                setPickupPinVisible(false);
                getBottomButtonsController().resetPickup();
                openPickupSearch();
                break;
            case PICKUP_SET:
                showPickupConfirmation(true, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer toggle after state restore; skipped while no toggle exists.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProposalAnimationEnd(ProposalViewTypeChangedEvent event) {

        // Without a suggested proposal all proposals are prepared and drawn on the map, with no
        // supplier change. With one shown, it is refreshed unless the new view type is SPINNER.
        if (!proposalController.isSuggestedProposalShown()) {
            proposalController.prepareProposals();

            if (getMapController() != null) {
                setupMapListeners();
                getMapController().showProposals(false, rideSupplier, getMapBottomInset(), proposalController, getExpenseCodeController());
            }
        } else if (!SuggestedProposalView.ProposalViewType.SPINNER.equals(event.getViewType())) {
            proposalController.refreshSuggestedProposal();
            showSelectedProposal(proposalController.getSelectedProposal(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProposalChanged(ProposalChangedEvent event) {
        // Proposal clicks are re-enabled and the info window reconfigured before anything is
        // redrawn for the new proposal.
        enableProposalClicks(true);
        configureInfoWindow();

        // Worked out before setRideSupplier replaces the field. It is true only when the supplier
        // actually changes and one side is SHARED_TAXI: SHARED_TAXI to any other supplier gives
        // true, a change between two other suppliers gives false, the same supplier gives false.
        boolean hasSupplierChanged = rideSupplier != event.getRideSupplier() && (rideSupplier == RideSupplier.SHARED_TAXI || event.getRideSupplier() == RideSupplier.SHARED_TAXI);

        setRideSupplier(event.getRideSupplier());


        // The price breakdown follows the new proposal: shown when it has one, otherwise hidden so
        // no stale breakdown stays on screen.
        if (proposalController.hasPriceBreakdown()) {
            getBottomButtonsController().showPriceBreakdown(proposalController.getPriceBreakdown());
        } else {
            getBottomButtonsController().hidePriceBreakdown();

        }

        // Same branching as onProposalAnimationEnd, but the supplier-change flag is passed on so
        // the map or selected proposal can react to it.
        if (!proposalController.isSuggestedProposalShown()) {
            proposalController.prepareProposals();

            if (getMapController() != null) {
                setupMapListeners();
                getMapController().showProposals(hasSupplierChanged, rideSupplier, getMapBottomInset(), proposalController, getExpenseCodeController());

            }
        } else {
            proposalController.refreshSuggestedProposal();
            showSelectedProposal(proposalController.getSelectedProposal(), hasSupplierChanged);
        }

        // Marks booking as started and hides the ride options once the new proposal is displayed.
        bookingStarted = true;
        hideRideOptions();

        // The values below are kept in fields for later booking steps; each event overwrites all
        // of them, including with nulls.
        proposalId = event.getProposalId();
        proposalFlagged = event.isFlagged();
        event.getProposalType();

        pendingProposal = event.getPendingProposal();

        dropoffName = event.getDropoffName();

        dialogTitle = event.getDialogTitle();
        dialogMessage = event.getDialogMessage();
        bookingPickupHeader = event.getPickupHeader();
        bookingEtaHeader = event.getEtaHeader();
        bookingCostHeader = event.getCostHeader();


        String lineName = event.getLineName();
        // An empty or null line name falls back to the public-transport proposal title string,
        // used for both the details and the supplier title.
        if (TextUtils.isEmpty(lineName)) {
            lineName = getString(ProposalInfoView.ProposalTypeInfo.PUBLIC_TRANSPORT_PROPOSAL.getTitleRes());
        }
        showProposalDetails(event, lineName);
        updateSupplierTitle(rideSupplier, lineName);

    }

    /**
     * Sticky, so the last posted timer event is delivered even if it was posted before this
     * activity registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onProposalTimerFinished(ProposalTimerFinishedEvent event) {

        logger.debug("BOOK_FLOW, onProposalTimerFinished: confirmProposalExpired");

        // The price breakdown is hidden and the lapse logged whether or not a ride was requested.
        getBottomButtonsController().hidePriceBreakdown();

        AnalyticsLogger.logCustomEvent("cancel proposal by allowing time to lapse");

        // The proposal is reset only when there is no controller or no ride has been requested
        // yet, so an expired timer does not discard a ride already requested.
        if (proposalController == null || !proposalController.isRideRequested()) {
            ViaRiderApplication.getInstance().getEventBus().a((Object) ProposalTimerFinishedEvent.class);
            resetProposal();
        }

        // The loading dialog is dismissed only while the activity is not finishing; the reference
        // is cleared in every case, so later code sees no dialog.
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismissDialog();
            }
        }

        loadingDialog = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEmailVerification(RefreshEmailEvent event) {
        logger.debug("EMAIL_VERIFICATION, RefreshEmailVerificationEvent");
        // The progress layout stays up until fetchAccount's callback hides it.
        showProgressLayout2();
        fetchAccount(new RequestFailureInvestigation(MapActivity.class, "onRefreshEmailVerification"), response -> hideProgressLayout2());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestProposalsAgainClick(RequestProposalsAgainClickEvent event) {
        // Hands the re-request straight to requestProposalsAgain; the event's contents are not
        // used.
        requestProposalsAgain();
    }

}
