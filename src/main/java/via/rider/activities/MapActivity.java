/*
 * The main map screen: it keeps the rider's ride status current with a repeating heartbeat, syncs
 * a concession ticket toggle with the server, routes deep-link intents and books rides. Each
 * heartbeat goes out through RideStatusHolder; replies reach processHeartBeatResponse2 and then
 * propagateRideStatus, and failures go to the map controllers before the shared ErrorHandler. Many
 * fields are shared by these callbacks, and flags such as wasRideStatusChanged, heartbeatActive,
 * bookingInProgress2 and bookingPending2 decide whether a status change resets the screen, whether
 * a heartbeat is sent and whether a booking tap books again. Booking always asks for credentials
 * first, then price confirmation, and only then chooses between a prescheduled booking and an
 * on-demand ride request.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import via.rider.ViaRiderApplication;
import via.rider.activities.plan.route.WalkingRouteService;
import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.events.concession.ConcessionToggledEvent;
import via.rider.analytics.model.Screen;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapInfoView;
import via.rider.components.MapOverlay;
import via.rider.components.MapWrapperLayout;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.PassengersBubble;
import via.rider.components.support.TripSupportButton;
import via.rider.components.ticket.ConcessionController;
import via.rider.components.ticket.TicketToggleButton;
import via.rider.controllers.ActionBarController;
import via.rider.controllers.BookingController4;
import via.rider.controllers.BookingFlowController;
import via.rider.controllers.BookingInProgressController;
import via.rider.controllers.BottomSheetController;
import via.rider.controllers.ExpenseCodeMandatoryController;
import via.rider.controllers.MapTapController;
import via.rider.controllers.PickupDropoffController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.TripController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.controllers.routetask.BannerController;
import via.rider.controllers.routetask.WalkingPathController;
import via.rider.dialog.AdditionalMessagesDialog;
import via.rider.dialog.AddressDialog;
import via.rider.dialog.AlertDialog;
import via.rider.dialog.AnnouncementDialog2;
import via.rider.dialog.BottomDialog;
import via.rider.dialog.ConfirmDialog;
import via.rider.dialog.ErrorDialog;
import via.rider.dialog.InfoPopupDialog;
import via.rider.dialog.PassengerDialog;
import via.rider.dialog.ProgressDialog;
import via.rider.dialog.PromptDialog;
import via.rider.eventbus.event.ProposalSheetState;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.booking.auth.BookingRequest;
import via.rider.frontend.booking.config.ConcessionToggle;
import via.rider.frontend.booking.payment.PaymentMethodMap;
import via.rider.frontend.booking.payment.PaymentOption;
import via.rider.frontend.booking.ride.PendingProposal;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.booking.ride.RideInfo;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.booking.support.messaging.SupportTopic;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.ProposalRequest;
import via.rider.frontend.request.ResendVerificationEmailRequest;
import via.rider.frontend.request.RideRequest;
import via.rider.frontend.request.ShareConfigurationRequest;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.frontend.response.RideStateResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.AddressType;
import via.rider.model.LocationSelectionState;
import via.rider.model.LocationSelectionTracker;
import via.rider.model.MapFocusMode;
import via.rider.model.RideState;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RateRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.TicketToggleSharedPrefs;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.config.BookingFlow;
import via.rider.config.PlusOneConcessionManager;
import via.rider.config.RideStatusHolder;
import via.rider.state.SessionFlags;
import via.rider.util.DeepLinkUtils;
import via.rider.util.DeviceUtil;
import via.rider.util.DialogUtils;
import via.rider.util.ErrorHandler;
import via.rider.util.LocationManager;
import via.rider.util.MapStateHelper;
import via.rider.util.address.lookup.AddressRequest;

/**
 * Also serves as the listener for route loading, suggestion picks, address lookups, map bounds and
 * activity callbacks, so these callbacks read and write the same fields as the heartbeat and
 * booking code below.
 */
public class MapActivity extends AddressSearchActivity
        implements RouteLoadCallback, SuggestionsFragment.FragmentListener, AddressLookup, BoundsListener, ActivityCallback {

    /**
     * Tells the secondary map controller about a failed heartbeat first and the primary one
     * second, skipping either one when it is null, and then lets the common ErrorHandler act on
     * the error.
     */
    private class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            if (MapActivity.this.getSecondaryMapController() != null) {
                MapActivity.this.getSecondaryMapController().onError(error);
            }
            if (MapActivity.this.getMapController() != null) {
                MapActivity.this.getMapController().onError(error);
            }
            // ErrorHandler.handle can throw. An AuthError calls stopHeartbeat before
            // AuthErrorHandler runs, so the loop is stopped before auth handling starts; a
            // TException or any other Throwable is only logged, so nothing thrown here leaves the
            // listener.
            try {
                ErrorHandler.handle(MapActivity.this, error);
            } catch (AuthError authError) {
                MapActivity.this.stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, authError);
            } catch (TException tException) {
                MapActivity.logger2.error(
                        "MapActivity.OnHeartBeatError TException: " + tException.getMessage());
            } catch (Throwable throwable) {
                MapActivity.logger2.error(
                        "MapActivity.OnHeartBeatError Exception: "
                                + throwable.getClass().toString()
                                + ": "
                                + throwable.getMessage());
            }
        }
    }

    /**
     * Handles a heartbeat reply in two steps, in order: the response is processed first, then the
     * ride status is propagated with wasRideStatusChanged as it stands after
     * processHeartBeatResponse2 returns, so any change that call makes to the flag is seen here.
     */
    private class HeartBeatResponseListener
            implements ResponseListener<HeartbeatResponse> {
        @Override
        public void onResponse(HeartbeatResponse response) {
            MapActivity.this.processHeartBeatResponse2(response);
            MapActivity activity = MapActivity.this;
            activity.propagateRideStatus(response, activity.wasRideStatusChanged);
        }
    }

    protected static final ViaLogger logger2 = ViaLogger.getLogger(MapActivity.class);
    /**
     * Public, static and volatile, so other threads can read whether a map screen is visible
     * without locking.
     */
    public static volatile boolean instanceVisible = false;
    protected BookingInProgressController bookingInProgressController;
    protected MapTapController mapTapController;
    private AnimationDrawable loadingAnimation;
    protected BookingFlowController proposalFlowController;
    /**
     * The Handler that heartbeatRunnable is posted on; restartHeartBeat2 removes pending posts of
     * that runnable from it.
     */
    Handler heartbeatHandler;
    protected BookingController4 acceptedProposalController;
    protected View contentView;
    protected PickupDropoffPresenter pickupDropoffController;
    protected TextView etaTextView;
    protected BottomSheetController bottomSheetController2;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected InRideLocationButton inRideLocationButton;
    protected ActionBarController bottomSheetController3;
    protected ABTestingRepository abTestingRepository;
    protected View mapOverlayView;
    protected PickupDropoffController rideProposalController;
    protected RideProposalRepository rideProposalRepository;
    private TextView dropoffEtaText;
    private TripController dropoffController;
    protected UserHelpInfoRepository userHelpInfoRepository;
    private BannerController bannerController;
    private RideCounterRepository rideCounterRepository;
    protected PassengersBubble passengersBubble;
    private ExpenseCodeMandatoryController expenseCodeMandatoryController;
    private ZoomTrackingRepository zoomTrackingRepository;
    BottomDialog bottomDialog;
    private EmailVerificationRepository emailVerificationRepository;
    /**
     * Boxed, so null can mean that no feedback is pending.
     */
    protected Integer pendingFeedbackType;
    private AppsFlyerEventsRepository appsFlyerEventsRepository;
    protected String currentRideId;
    private RateRepository rateRepository;
    protected boolean confirmButtonDisabled;
    private MapInfoView bottomSheet;
    private LastFeedbackRepository lastFeedbackRepository;
    RideFeedbackRepository rideFeedbackRepository;
    protected MapInfoView pickupBubble;
    List<RideInfo> locations;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    protected MapInfoView bookingPanel;
    private LastProposalInfoRepository lastProposalInfoRepository;
    protected MapInfoView driverBubble;
    private AnnouncementDialog2 announcementDialog;
    private PlusOneConcessionManager passengerChangeStore;
    protected PromptDialog drawerPanel;
    private AnnouncementDialog2 etaDelayDialog;
    TravelReasonRepository travelReasonRepository;
    private PassengerDialog proposalDialog;
    private AdditionalMessagesDialog additionalMessagesDialog;
    protected List<View> overlayViews;
    private ProgressDialog noDriverDialog;
    private RelativeLayout rideFlowLayout;
    private MapInfoView bannerView;
    private ImageView centerPinImage;
    @Nullable
    protected LatLng originLatLng;
    private MapInfoView cancelRideDialog;
    private View bottomSheetView;
    @Nullable
    protected LatLng destinationLatLng;
    protected ConfirmDialog bookingDialog;
    private GenericBottomSheetView bottomSheetView2;
    protected String pickupAddress;
    private AddressDialog activeBottomSheet;
    private TripSupportButton tripSupportButton;
    protected String dropoffAddress;
    private TicketToggleButton ticketToggleButton;
    protected String originName;
    private ConcessionController concessionController;
    protected String destinationAddress;
    private ImageView bottomMarkerImage;
    protected String destinationName;
    protected String destinationForProposal;
    protected String currentAddress;
    private String pendingEtaDelayMessage;
    /**
     * Boxed; it is passed into each heartbeat and ride request as it is, and
     * handleRideStatusPickupMissed sets it back to null.
     */
    protected Long proposalId;
    private ProposalRequest proposalRequest;
    double accuracyMeters;
    RideRequest pendingRequest;
    protected LatLng pickupLatLng;
    private String dropoffName;
    private boolean autoZoomPending;
    protected LatLng dropoffLatLng;
    private String dialogTitle;
    private boolean dropoffFromSuggestion;
    private String requestType;
    private ErrorDialog boardingPassDialog;
    private String dialogMessage;
    private AlertDialog confirmDialog;
    private String originFavoriteLabel;
    protected Integer originPolygonId;
    private String bookingPickupHeader;
    protected Integer destinationPolygonId;
    protected PendingProposal pendingProposal;
    protected PaymentMethodMap pickupMethodMap;
    protected PaymentMethodMap dropoffMethodMap;
    protected ViaDrawerLayout drawerLayout;
    private WalkingRouteService walkingRouteService;
    protected MapOverlay mapOverlay;
    private InfoPopupDialog infoPopupDialog;
    private ZendeskSupportActionsController zendeskActionsController;
    private LocationCallback locationCallback;
    private long lastHeartbeatTime;
    private LatLng lastPickupLatLng;
    private LatLng lastDropoffLatLng;
    private boolean pickupWalkingRequested;
    private MapStateHelper mapStateHelper = new MapStateHelper();
    /**
     * These pending values start empty, so code that reads them must check isPresent before get.
     */
    private Optional<Announcement> pendingAnnouncement = Optional.empty();
    private Optional<String> pendingPromoCode = Optional.empty();
    private Optional<String> pendingDeeplinkPage = Optional.empty();
    private boolean announcementShown = false;
    protected boolean proposalShown = false;
    protected boolean rideRequested = false;
    protected boolean dropoffPaddingReset = false;
    public boolean firstLaunch = true;
    /**
     * The address step the rider is on; when the concession is toggled, it picks the analytics
     * step label.
     */
    private LocationSelectionState locationSelectionState = LocationSelectionState.PICKUP;
    private boolean mapLoaded = false;
    protected boolean gesturesEnabled = true;
    protected boolean dropoffEnabled2 = true;
    /**
     * Defaults used until the rider picks a travel reason or expense code.
     */
    private String selectedTravelReason = "Other";
    private String selectedExpenseCode = "N/A";
    private String expenseCodeComment = "N/A";
    protected PaymentOption selectedPaymentOption = null;
    protected boolean bookingPending2 = false;
    /**
     * Heartbeat bookkeeping. heartbeatActive is volatile; onSingleHeartbeat reads it into a
     * request and then clears it, so a true value applies to one heartbeat only.
     */
    private boolean firstHeartbeat = true;
    private boolean heartbeatLoopStarted = false;
    private volatile boolean heartbeatActive = false;
    protected boolean bookingInProgress = false;
    protected boolean bookingInProgress2 = false;
    /**
     * In milliseconds, so 30000 is a 30-second interval.
     */
    protected int refreshIntervalMs = 30000;
    protected boolean inRideMode = false;
    private boolean mapTouched = false;
    private boolean autoZoomEnabled = true;
    protected boolean proposalRequested = false;
    private boolean isRideStatusUpdated = false;
    private boolean emailBannerShown = false;
    protected LocationSelectionTracker locationSelectionTracker = new LocationSelectionTracker();
    protected int proposalRetryCount = 0;
    protected boolean rideBooked = false;
    protected boolean bookingRetryPending = false;
    protected boolean rideFlowPending = false;
    protected boolean rideCompleted = false;
    private long lastProposalRequestTime = 0L;
    boolean paused = false;
    public boolean openedFromNotification = false;
    /**
     * Read by the heartbeat reply listener and by the pickup-missed and reassigned handlers; while
     * it is false, those handlers do nothing.
     */
    private boolean wasRideStatusChanged = false;
    private PendingRideStatus lastRideStatus = null;
    protected boolean prebookFlow = false;
    protected boolean recurringFlow = false;
    private boolean mapCameraMoving = false;
    private int mapPaddingBottom = 0;
    private boolean ticketToggleLoaded = false;
    private boolean etaDelayShown = false;
    private ProposalSheetState proposalSheetState = ProposalSheetState.COLLAPSE;
    /**
     * Currency.getInstance for Locale.US gives "USD", so this default holds that code until
     * something else assigns the field.
     */
    String currencyCode = Currency.getInstance(Locale.US).getCurrencyCode();
    private boolean supportButtonShown = false;
    /**
     * The repeating heartbeat task. restartHeartBeat2 removes its pending posts from
     * heartbeatHandler.
     */
    private Runnable heartbeatRunnable = new HeartbeatTask(this);
    /**
     * A one-off heartbeat; it does nothing if the activity is already finishing.
     */
    private Runnable singleHeartbeatRunnable =
            new Runnable() {
                @Override
                public void run() {
                    logger2.debug("mSingleHeartbeat.run()");
                    if (!isFinishing()) {
                        onSingleHeartbeat();
                        logger2.debug("Single Heartbeat");
                    }
                }
            };
    private boolean heartbeatStarted = false;
    /**
     * Redraws the walking path as the rider moves, but only when a path is already shown and the
     * global ride status is ACCEPTED; it sets isRideStatusUpdated and draws from the map's centre
     * position to the new location.
     */
    private WalkingPathController.LocationListener pickupListener =
            new WalkingPathController.LocationListener() {
                @Override
                public void onLocationUpdate(Location location) {
                    logger2.debug("Walking path update: new loc = " + location);
                    if (getMapController().getWalkingPath() != null
                            && PendingRideStatus.ACCEPTED.equals(RideStatusHolder.getInstance().getStatus())) {
                        isRideStatusUpdated = true;
                        logger2.debug("Walking path update: call update");
                        updateWalkingPath(
                                getCenterPosition(),
                                toPosition(location),
                                new RequestFailureInvestigation(
                                        getClass(),
                                        "mPickupWalkingMapUpdateController::updateWalkingPathToPickup"));
                    }
                }
            };
    /**
     * Gives lookups the pickup or dropoff address from the current address selection; any other
     * AddressType falls out of the switch and yields null.
     */
    private AddressRequest addressProvider =
            new AddressRequest() {
                @Override
                public String getAddress(AddressType addressType) {
                    switch (addressType) {
                        case PICKUP:
                            return getAddressSelection().getPickupAddress();
                        case DROPOFF:
                            return getAddressSelection().getDropoffAddress();
                    }
                    return null;
                }
            };
    /**
     * A method reference, so the walking-path update handler calls back into setupMapListeners on
     * this activity.
     */
    private WalkingPathController.UpdateHandler.Callback pickupCallback = this::setupMapListeners;
    BookingFlow mapUpdateController = new BookingFlow();
    /**
     * First checks connectivity and shows an alert when offline. When the booking controller is
     * ready it opens help; otherwise it fetches the profile payment account, unless proposals are
     * still loading.
     */
    private View.OnClickListener onTicketToggleClick =
            v -> {
                if (!ConnectivityUtils.isConnected(this)) {
                    DialogUtils.showAlert(this);
                    return;
                }

                if (bookingInProgressController.isReady()) {
                    // Help is opened for the screen that is currently shown
                    Screen screen = Screen.SetPickup;
                    if (getAddressSelection().isShown()) {
                        screen = getAddressSelection().isDropoffStep() ? Screen.SetDropoff : Screen.SetPickup;
                    } else if (getWaitingForRideController().isShown()) {
                        screen = Screen.WaitForRide;
                    } else if (bottomSheetController2.isShown()) {
                        screen = Screen.InRide;
                    } else if (proposalFlowController.isShown()) {
                        screen = Screen.Proposal;
                    }
                    DeviceUtil.openHelp(this, screen, false, progressLayout);
                } else if (!proposalFlowController.isLoading()) {
                    fetchProfilePaymentAccount();
                }
            };
    /**
     * Uses the same connectivity and readiness gate as the handler above, but loads personas when
     * the booking controller is ready.
     */
    private View.OnClickListener bookButtonClickListener =
            v -> {
                if (!ConnectivityUtils.isConnected(this)) {
                    DialogUtils.showAlert(this);
                    return;
                }

                if (bookingInProgressController.isReady()) {
                    loadPersonas();
                } else if (!proposalFlowController.isLoading()) {
                    fetchProfilePaymentAccount();
                }
            };
    /**
     * When map touch is enabled, pressing hides the map controls and releasing shows them again.
     * mapTouched is set to true and is never cleared here.
     */
    private MapWrapperLayout.OnMapTouchListener onWrapperLayoutTouch =
            pressed -> {
                if (isMapTouchEnabled()) {
                    mapTouched = true;
                    setMapControlsVisible(!pressed);
                    updateMapControls();
                }
            };

    /**
     * Resets the screen after the pickup was missed, but only on the heartbeat where the status
     * changed, so repeated heartbeats with the same status do not redo the reset.
     */
    private void handleRideStatusPickupMissed() {
        logger2.debug(
                "HB_RIDE_STATUS, onRideStatusPickupMissed, mWasRideStatusChanged = "
                        + wasRideStatusChanged);
        if (wasRideStatusChanged) {
            // Clears the proposal and restores defaults before the layout is rebuilt: ride state
            // NONE, supplier VIA and zero map padding.
            rideState = RideState.NONE;
            proposalId = null;
            dropoffPaddingReset = false;
            setSupplierType(RideSupplier.VIA);
            updateMapPadding(0);
            prepareActivity2(true);
            resetMapState();
            appsFlyerEventsRepository.drop();
            showRideLayout();

            this.activeRideRepository.drop();
            if (getMapController() != null) {
                getMapController().clearRide();
            }

            BaseRepository repository = this.activeRideRepository;
            if (repository != null) {
                repository.drop();
            }
            // Restarting the heartbeat drops any queued run, so the loop starts again from the
            // reset state.
            resetHeartbeat();
        }
    }

    /**
     * Acts only when wasRideStatusChanged is set: it drops the repositories, refreshes the ride
     * state and clears dropoffPaddingReset.
     */
    private void handleRideReassigned() {
        logger2.debug(
                "HB_RIDE_STATUS, onRideStatusReassigned, mWasRideStatusChanged = "
                        + wasRideStatusChanged);
        if (wasRideStatusChanged) {
            dropRepositories();
            refreshRideState();
            dropoffPaddingReset = false;
        }
    }

    // Switches the concession on or off and keeps the toggle's state in line with the server
    private void setupConcessionToggle() {
        // Reads the concession toggle through resolveOrNull; the method does nothing when this
        // gives null or the toggle has no concession id.
        ConcessionToggle toggle =
                ObjectUtils.resolveOrNull(
                        () -> getConfigurationResponse().getAppConfigurationMap().getConcessionToggle());
        if (toggle != null) {
            Integer concessionId = toggle.getConcessionId();
            if (concessionId != null) {
                int intValue = concessionId;
                // Clicks stay off until the success or the error callback turns them back on, so a
                // second toggle request cannot start while one is running.
                ticketToggleButton.setClickable(false);
                boolean wasChecked = ticketToggleButton.isToggled();
                // Asks for the opposite of the current state. wasChecked is kept so the error
                // callback can put the button back.
                boolean checked = !wasChecked;
                concessionController.setConcession(
                        getAuthInfo(),
                        getClientDetails(),
                        getTenantInfo(),
                        getAuthInfo().getId(),
                        intValue,
                        checked,
                        this,
                        inProgress -> {
                            if (inProgress) {
                                showProgressLayout2();
                            } else {
                                hideProgressLayout2();
                            }
                        },
                        response -> {
                            // Only an explicit success of TRUE applies and saves the new state. A
                            // null response, or success that is false or null, leaves the button
                            // as it was but still makes it clickable again.
                            if (response != null && Boolean.TRUE.equals(response.getSuccess())) {
                                ticketToggleButton.setChecked(checked);
                                TicketToggleSharedPrefs.Companion.getInstance(getApplicationContext())
                                        .setChecked(checked);
                                // The analytics step is "set_pickup" or "set_dropoff", and stays
                                // null for any other selection state.
                                String s3 = null;
                                if (locationSelectionState.equals(LocationSelectionState.PICKUP)) {
                                    s3 = "set_pickup";
                                } else if (locationSelectionState.equals(LocationSelectionState.DROPOFF)) {
                                    s3 = "set_dropoff";
                                }
                                AnalyticsTracker.getInstance()
                                        .logEvent(new ConcessionToggledEvent(checked, s3));
                            }
                            ticketToggleButton.setClickable(true);
                        },
                        error -> {
                            // On error, clicks come back, the state from before the tap is
                            // restored and the error is shown.
                            logger2.error("Failed to get concessionSetResponse", error);
                            ticketToggleButton.setClickable(true);
                            ticketToggleButton.setChecked(wasChecked);
                            showError(error, (DialogInterface.OnClickListener) null);
                        });
            }
        }
    }

    /**
     * Handles a "page" extra once. The chat page opens chat with no topic; any other value goes
     * through DeepLinkUtils together with the promo, subscription and campaign extras and the
     * session and settings flags.
     */
    private void handlePageIntent() {
        String stringExtra = getIntent().getStringExtra("page");
        if (!TextUtils.isEmpty(stringExtra)) {
            if (stringExtra.equals("zopim_chat_page")) {
                zendeskActionsController.openChat((SupportTopic) null);
            } else {
                Intent intent =
                        new DeepLinkUtils()
                                .buildIntent(
                                        this,
                                        stringExtra,
                                        getIntent().getStringExtra("promo_code"),
                                        getIntent().getStringExtra("purchase_subscription_id"),
                                        getIntent().getStringExtra("~campaign"),
                                        SessionFlags.Deeplinks.get(),
                                        userSettings.isInboxEnabled(),
                                        rideSettings.allowPreschedulingRides());
                // A null intent from DeepLinkUtils opens nothing and leaves openedFromDeeplink as
                // it was.
                if (intent != null) {
                    openedFromDeeplink = true;
                    launchIntent(intent);
                }
            }
            // Removing the extras means a later call with the same intent finds no "page" and does
            // nothing.
            getIntent().removeExtra("page");
            getIntent().removeExtra("promo_code");
            getIntent().removeExtra("purchase_subscription_id");
        }
    }

    /**
     * Shows the ride details dialog only when the debug menu is on, the activity is not finishing
     * and a stored ride state exists.
     */
    private void showRideDialog() {
        RideStateResponse response = ViaRiderApplication.getInstance().getResponseStore().getRideState();

        if (!debugSettings.isDebugMenuEnabled() || isFinishing() || response == null) {
            return;
        }

        setupMapListeners();
        activeBottomSheet = new AddressDialog(this, response);
        activeBottomSheet.setExtraPrice(calculateExtraPrice());
        activeBottomSheet.setBookingActive(bottomSheetController3.isEnabled());
        // Marker details are added only when a vehicle marker exists.
        if (getMapController().getVehicleMarker() != null) {
            activeBottomSheet.setMarkerDetails(
                    getMarkerDetails(
                            getMapController().getVehicleMarker().getPosition(),
                            getMapController().getMarkerInfo()));
        }
        // isFinishing is checked again just before showing, since the dialog was built after the
        // first check.
        if (!isFinishing()) {
            activeBottomSheet.show();
        }
    }

    /**
     * Removes the van markers and also puts the focus button back into LOCATION mode, then clears
     * the walking path and pickup state before the markers are refreshed.
     */
    private void removeVanMarkers2() {
        logger2.debug("removeVanMarkers()");
        if (getMapController() != null) {
            getMapController().removeVanMarkers();
        }

        focusMapButton.setTag(MapFocusMode.LOCATION);
        focusMapButton.setImageResource(tcl.lyon.R.drawable.bg_focus_map_btn);
        isRideStatusUpdated = false;
        resetWalkingPathState();
        resetPickupState2();
        if (getMapController() != null) {
            getMapController().refreshMarkers();
        }
    }

    /**
     * Loads the toggle state from the server only when a concession id is set and showOnMap is
     * TRUE. The button is checked when the returned id list contains that id; for example, with id
     * 7 and a list of [3, 7] it is checked, and with an empty or null list it is not.
     */
    private void loadConcessionToggle() {
        ConcessionToggle toggle =
                ObjectUtils.resolveOrNull(
                        () -> getConfigurationResponse().getAppConfigurationMap().getConcessionToggle());
        if (toggle != null) {
            Integer concessionId = toggle.getConcessionId();
            if (concessionId != null) {
                if (Boolean.TRUE.equals(toggle.getShowOnMap())) {
                    concessionController.fetchConcessions(
                            getAuthInfo(),
                            getClientDetails(),
                            getTenantInfo(),
                            getAuthInfo().getId(),
                            this,
                            null,
                            response -> {
                                if (response != null) {
                                    boolean checked = false;
                                    List<Integer> concessionIds = response.getConcessionIds();
                                    if (!ListUtils.isEmpty(concessionIds)
                                            && concessionIds.contains(concessionId)) {
                                        checked = true;
                                    }
                                    this.ticketToggleButton.setChecked(checked);
                                    TicketToggleSharedPrefs.Companion.getInstance(
                                                    getApplicationContext())
                                            .setChecked(checked);
                                }
                            },
                            error -> logger2.error("Failed to get GetConcessionsResponse", error));
                }
            }
        }

        // Runs every time, even when no toggle is set up, and before the async fetch above has
        // replied.
        refreshTicketToggle();
    }

    /**
     * Shows progress and asks for the contact email setting. sendFeedback runs exactly once in
     * every outcome: with the email when it is present, and with null when the configuration is
     * missing or the request fails.
     */
    private void requestShareConfiguration() {
        logger2.debug("Requesting share configuration");
        setProgressVisible(true);
        new ShareConfigurationRequest(
                        getAuthInfo(),
                        getClientDetails(),
                        getTenantInfo(),
                        Arrays.asList("contact_us_email_address"),
                        response -> {
                            logger2.debug("Share configuration received");
                            if (response != null && response.getShareConfiguration() != null) {
                                sendFeedback(
                                        (String) response.getShareConfiguration().get("contact_us_email_address"));
                            } else {
                                sendFeedback(null);
                            }
                        },
                        error -> {
                            logger2.debug("Share configuration: error " + error.getMessage());
                            sendFeedback(null);
                        })
                .send();
    }

    /**
     * If a proposal is already selected, the existing proposals are shown again instead of being
     * requested again; the markers are refreshed in both cases.
     */
    private void requestProposalsAgain() {
        BookingFlowController controller = proposalFlowController;
        if ((controller != null) && (controller.getSelectedProposal() != null)) {
            showProposals(false);
        } else {
            requestProposal2("requestProposalsAgain");
        }

        if (getMapController() != null) {
            getMapController().refreshMarkers();
        }
    }

    /**
     * Progress is shown before the credentials are checked; if there are none, only a warning is
     * logged.
     */
    private void requestResendVerificationEmail() {
        Optional credentials = credentialsRepository.getCredentials();
        showProgressLayout2();
        if (credentials.isPresent()) {
            BaseRequest request;
            request =
                    new ResendVerificationEmailRequest(
                            credentials.isPresent() ? (BookingRequest) credentials.get() : null,
                            getClientDetails(),
                            getTenantInfo(),
                            response -> {
                                logger2.error("requestResendVerificationEmail SUCCEED");

                                // The cached account's email verification state is updated only
                                // when a rider account is present; the email is then marked as
                                // resent.
                                if (ViaRiderApplication.getInstance().getResponseStore().getAccountInfo().getRiderAccount() != null) {
                                    ViaRiderApplication.getInstance()
                                            .getResponseStore()
                                            .getAccountInfo()
                                            .getRiderAccount()
                                            .setEmailVerificationState(response.getEmailVerificationState());
                                }

                                progressLayout.setVisibility(View.GONE);
                                emailVerificationRepository.setEmailResent(true);
                            },
                            error -> {
                                logger2.error("requestResendVerificationEmail onErrorResponse: " + error.getMessage());
                                hideProgressLayout2();
                                showError(error, (DialogInterface.OnClickListener) null);
                            });
            request.send();
        } else {
            logger2.warning(
                    "requestResendVerificationEmail was called while user is not logged in");
        }
    }

    /**
     * Refreshes the ride state unless the global status is ACCEPTED or BOARDED, so an active ride
     * is never cleared from here.
     */
    private void clearRideIfNotActive() {
        if (!PendingRideStatus.ACCEPTED.equals(RideStatusHolder.getInstance().getStatus())
                && !PendingRideStatus.BOARDED.equals(RideStatusHolder.getInstance().getStatus())) {
            refreshRideState();
        }
    }

    /**
     * Resets the map, padding and van markers before setting the state to NONE and rebuilding the
     * layout, and then clears the retry and pending ride flags.
     */
    private void resetRideState() {
        resetMapState();
        updateMapPadding(0);
        removeVanMarkers2();
        rideState = RideState.NONE;
        showRideLayout();
        getMapController().resetMarkers();
        bookingRetryPending = false;
        rideFlowPending = false;
    }

    /**
     * Marks the loop as not started, removes any queued heartbeatRunnable so the same loop cannot
     * run twice, and then calls updateRidingHeartbeat with false.
     */
    private void restartHeartBeat2() {
        logger2.debug("restartHeartBeat()");

        heartbeatLoopStarted = false;
        if (heartbeatHandler != null) {
            heartbeatHandler.removeCallbacks(heartbeatRunnable);
        }
        updateRidingHeartbeat(false);
    }

    private void resetHeartbeat() {
        restartHeartBeat2();
    }

    /**
     * Skipped while bookingInProgress2 is set. Otherwise all layouts are hidden and one heartbeat
     * is sent with the current location, or null when LocationManager has none, along with the
     * current proposalId.
     */
    final void onSingleHeartbeat() {
        if (bookingInProgress2) {
            return;
        }

        hideAllLayouts2();

        withCredentials(
                new ActionCallback<BookingRequest>() {
                    @Override
                    public void call(BookingRequest credentials) {
                        RideStatusHolder holder = RideStatusHolder.getInstance();
                        MapActivity activity = MapActivity.this;
                        holder.sendHeartbeat(
                                activity,
                                credentials,
                                activity.heartbeatActive,
                                getClientDetails(),
                                LocationManager.getInstance().hasLocation() ? currentLocation : null,
                                proposalId,
                                false,
                                new RequestFailureInvestigation(MapActivity.class, "sendHeartBeat"),
                                new HeartBeatResponseListener(),
                                new HeartBeatErrorListener());
                        // Cleared after the request is handed off, so only this heartbeat carries
                        // the active flag.
                        heartbeatActive = false;
                    }
                });
    }

    /**
     * Books only after credentials and then a price confirmation are available. The time slot's
     * start, end and booking time are read from createTimeSlotSelection; the booking time defaults
     * to now when there is no selection.
     */
    private void bookRide() {
        withCredentials(
                credentials ->
                        withPriceConfirmation(
                                priceConfirmation -> {
                                    Date date1 = null;
                                    if (createTimeSlotSelection() != null) {
                                        date1 = createTimeSlotSelection().getStartTime();
                                    }
                                    Date date2 = null;
                                    if (createTimeSlotSelection() != null) {
                                        date2 = createTimeSlotSelection().getEndTime();
                                    }
                                    Date date3 = new Date();
                                    if (createTimeSlotSelection() != null) {
                                        date3 = createTimeSlotSelection().getBookingTime();
                                    }
                                    String bookingType;
                                    // "prebook" only when both start and end exist; a slot with
                                    // only one of them counts as "on_demand".
                                    if (date1 != null && date2 != null) {
                                        bookingType = "prebook";
                                    } else {
                                        bookingType = "on_demand";
                                    }
                                    trackEvent(
                                            "BookRide",
                                            new RideProposalProperties(this, bookingType));
                                    // A repeat tap while a booking is pending, with no price
                                    // confirmation or with a time slot chosen, does not book
                                    // again; it only re-enables proposal clicks and cancels the
                                    // timer. For example, the first tap books and sets
                                    // bookingPending2, and a second tap with a null confirmation
                                    // just re-enables clicks.
                                    if (bookingPending2 && (priceConfirmation == null || (date1 != null && date2 != null))) {
                                        logger2.debug("BOOK_FLOW, acceptProposalPriceIncrease: enable confirm proposal button");
                                        enableProposalClicks(true);
                                        logger2.debug("BOOK_FLOW, cancel timer, ignore flag");
                                        cancelTimer();
                                    } else {
                                        bookingInProgress = false;
                                        bookingPending2 = true;
                                        // The gesturesEnabled and dropoffEnabled2 flags decide
                                        // which of the two addresses are saved to suggestion
                                        // history before booking.
                                        if (dropoffEnabled2) {
                                            logger2.debug("1CLICK_STEP2, Add dropoff");
                                            addSuggestionToHistory(dropoffLatLng, destinationAddress, destinationName);
                                        }
                                        if (gesturesEnabled) {
                                            logger2.debug("1CLICK_STEP2, Add pickup");
                                            addSuggestionToHistory(originLatLng, pickupAddress, dropoffAddress);
                                        }
                                        // A time slot with both ends goes to the prescheduled
                                        // booking with the selected timeslot method; otherwise a
                                        // ride request is sent and its result goes to
                                        // onRideRequested.
                                        if (date1 != null && date2 != null) {
                                            bookPrescheduledRecurringRide(
                                                    proposalFlowController
                                                            .getTimeslotsConfig()
                                                            .getSelectedTimeslotMethod(),
                                                    date1,
                                                    date2,
                                                    date3);
                                        } else {
                                            requestRide(
                                                    credentials,
                                                    proposalId,
                                                    getRideRequestData(),
                                                    priceConfirmation,
                                                    result -> onRideRequested(credentials, result));
                                        }
                                    }
                                }));
    }
}
