/*
 * Hosts the rider's booking map screen and routes events between the map, the address search, the
 * bottom sheet, and the proposal, waiting-for-ride and in-ride controllers. Event-bus subscribers
 * and view click handlers enter here and hand work to those controllers, which the activity
 * reaches through getters and protected fields. Network results come back through small listener
 * classes that update the ride-state controller, hide progress views or show error dialogs.
 * Booking and pickup state is kept in fields such as pickupLatLng, originPolygonId,
 * currentProposal and the pending flags, which the pickup, search and logout paths read and reset.
 * Analytics events are built from that same state.
 */
package via.rider.activities;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.leanplum.Leanplum;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.event.signup.LogoutSuccessEvent;
import via.rider.analytics.model.Screen;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressInputView;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.AnimationCallback;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.MapPopup;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.support.TripSupportButton;
import via.rider.components.ticket.TicketToggleButton;
import via.rider.config.AppConfig;
import via.rider.config.RideStatusHolder;
import via.rider.controllers.BookingController;
import via.rider.controllers.BottomSheetController;
import via.rider.controllers.DropoffController;
import via.rider.controllers.InRideController;
import via.rider.controllers.routetask.ProposalController;
import via.rider.controllers.SearchController;
import via.rider.controllers.routetask.BannerController;
import via.rider.dialog.BottomDialog;
import via.rider.dialog.ErrorDialog;
import via.rider.dialog.PassengerDialog;
import via.rider.eventbus.event.FareInfoEvent;
import via.rider.eventbus.event.OpenStreetViewEvent;
import via.rider.eventbus.event.PrescheduledRideCanceledEvent;
import via.rider.eventbus.event.WaitForRideInitialZoomEvent;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.booking.auth.BookingRequest;
import via.rider.frontend.booking.map.GeoPoint;
import via.rider.frontend.booking.map.ManualSelectionZone;
import via.rider.frontend.booking.map.PickupProposal;
import via.rider.frontend.booking.persona.PersonaInfo;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.GetPersonasRequest;
import via.rider.frontend.request.PersonalMeterRequest;
import via.rider.frontend.request.RideRequest;
import via.rider.frontend.response.PersonalMeterResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.frontend.response.RideStateResponse;
import via.rider.frontend.response.RideUpdateResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.AddressType;
import via.rider.model.LocationSelectionTracker;
import via.rider.model.UserHelpInfo;
import via.rider.model.ZoomType;
import via.rider.model.ZoomTypeEvent;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.ExpenseCodesRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.TicketToggleSharedPrefs;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.util.BookingStateManager;
import via.rider.util.DeviceUtil;
import via.rider.util.DialogUtils;
import via.rider.util.ErrorHandler;
import via.rider.util.PersonaSyncUtils;
import via.rider.util.UiStateHolder;
import via.rider.util.address.text.AddressRequest;

public class MapActivity extends AddressSearchActivity implements RouteLoadCallback, SuggestionsFragment.FragmentListener, AddressLookup, BoundsListener, ActivityCallback {
    /**
     * Class-wide logger; the BOOK_FLOW and CHECK_ORIGIN_ADDRESS prefixes in its messages mark the
     * booking-flow and address-clearing steps.
     */
    protected static final ViaLogger logger2 = ViaLogger.getLogger(MapActivity.class);
    protected BookingController bookingController;
    protected SearchController searchController;
    protected ProposalController proposalController;
    protected TextView etaTextView;
    protected InRideController inRideController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected BottomSheetController bottomSheetController;
    protected View mapOverlayView;
    private DropoffController dropoffController;
    protected UserHelpInfoRepository userHelpInfoRepository;
    private BannerController bannerController;
    //Repositories
    private RideCounterRepository rideCounterRepository;
    BottomDialog bottomDialog;
    private EmailVerificationRepository emailVerificationRepository;
    /**
     * Feedback type awaiting a result; onRideFeedbackFailed resets it to 0.
     */
    protected Integer pendingFeedbackType;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    private PassengerDialog proposalDialog;
    private RelativeLayout rideFlowLayout;
    private ImageView centerPinImage;
    @Nullable
    protected LatLng originLatLng;
    protected String originAddress;
    private TripSupportButton tripSupportButton;
    protected String originShortAddress;
    private TicketToggleButton ticketToggleButton;
    protected String originName;
    protected String destinationAddress;
    protected String destinationName;
    protected String destinationForProposal;
    protected String extraAddressInfo;
    /**
     * Sent as proposal_id in the zoom_click event; String.valueOf writes "null" when it is unset.
     */
    protected Long proposalId;
    RideRequest pendingRideRequest;
    /**
     * Map centre saved by onSetPickUpClicked when no manual-selection zone applies;
     * logSetPickupEvent needs it to build the detailed property map.
     */
    protected LatLng pickupLatLng;
    private ErrorDialog boardingPassDialog;
    /**
     * Id of the zone holding the chosen pickup, or null; logged as origin_polygon_id only when
     * present.
     */
    protected Integer originPolygonId;
    /**
     * Cleared to null whenever a pickup is set outside a manual-selection zone.
     */
    protected ManualSelectionZone manualSelection;
    protected ViaDrawerLayout drawerLayout;
    private UiStateHolder uiStateHolder = new UiStateHolder();
    private Optional<Announcement> pendingAnnouncement = Optional.empty();
    protected boolean mapInitialized = false;
    /**
     * Picks the branch in clearRideData: true runs the full logout, false only records
     * logoutPending.
     */
    protected boolean bookingActive = false;
    /**
     * Set to false once the search bar is opened.
     */
    public boolean isMapEnabled = true;
    private String entryPoint = "N/A";
    /**
     * Dropped to null when a new pickup is set outside a manual-selection zone, so an old proposal
     * is not reused.
     */
    protected PickupProposal currentProposal = null;
    protected boolean bookingPending2 = false;
    private boolean isFirstLaunch = true;
    private boolean isHeartbeatStarted = false;
    private volatile boolean heartbeatActive = false;
    protected LocationSelectionTracker bookingState = new LocationSelectionTracker();
    protected int retryCount = 0;
    /**
     * While true, onSearchButtonClicked skips the popup and heartbeat logic and only sets
     * isDropoffCheckPending.
     */
    protected boolean bookingRetryPending = false;
    protected boolean isDropoffCheckPending = false;
    public boolean isRatingPending = false;
    /**
     * heartbeatRequired is raised by onSearchButtonClicked; heartbeatRunning being false there,
     * with no active booking, leads to the proposal-expired dialog.
     */
    protected boolean heartbeatRequired = false;
    protected boolean heartbeatRunning = false;
    private boolean logoutPending = false;

    /**
     * Supplies address text by type: PICKUP and DROPOFF read the address controller's current
     * values, and any other type yields null.
     */
    private AddressRequest addressProvider = new AddressRequest() {
        @Override
        public String getAddressText(AddressType addressType) {
            switch (addressType) {
                case PICKUP:
                    return getAddressController().getPickupAddress2();
                case DROPOFF:
                    return getAddressController().getDropoffAddress2();
                default:
                    return null;
            }
        }
    };

    /**
     * On a ride-state response, it first feeds the response to the ride-state controller and then
     * hides the progress layout, so the spinner stays up until the new state is applied.
     */
    private class RideStateResponseListener implements ResponseListener<RideStateResponse> {
        @Override
        public void onResponse(RideStateResponse response) {
            MapActivity.this.getRideStateController().update(response);
            MapActivity.this.hideProgressLayout2();
        }
    }

    /**
     * Passes a failed heartbeat to the ride-state and map controllers when each exists, then lets
     * ErrorHandler sort it. An AuthError stops the heartbeat before the auth handler runs, so no
     * more heartbeats go out with the rejected credentials. TException and any other Throwable are
     * only logged, so a bad heartbeat never crashes the screen.
     */
    private class HeartbeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            if (MapActivity.this.getRideStateController() != null) {
                MapActivity.this.getRideStateController().onError(error);
            }
            if (MapActivity.this.getMapController() != null) {
                MapActivity.this.getMapController().onApiError(error);
            }
            try {
                ErrorHandler.handle(MapActivity.this, error);
            } catch (AuthError e) {
                MapActivity.this.stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (TException e) {
                MapActivity.logger2.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
            } catch (Throwable e) {
                MapActivity.logger2.error("MapActivity.OnHeartBeatError Exception: " + e.getClass().toString() + ": "
                        + e.getMessage());
            }
        }
    }

    /**
     * Applies the update to the activity first and then calls onRideUpdated with the inherited
     * rideUpdateSource, so handlers see the already-updated ride.
     */
    private class RideUpdateResponseListener implements ResponseListener<RideUpdateResponse> {
        @Override
        public void onResponse(RideUpdateResponse response) {
            MapActivity.this.updateRide(response);
            MapActivity activity = MapActivity.this;
            activity.onRideUpdated(response, activity.rideUpdateSource);
        }
    }

    /*
    Waiting for ride initial location
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaitForRideInitialZoom(WaitForRideInitialZoomEvent event) {
        // Runs only when the shared ride status is ACCEPTED; other statuses ignore the event.
        if (PendingRideStatus.ACCEPTED.equals(RideStatusHolder.getInstance().getStatus())) {
            logger2.debug("showWaitForRideInitialLocation");
            // The info-window offset is set before the camera moves, so
            // showWaitForRideInitialLocation frames the ride with room for the window.
            getMapController().setInfoWindowOffset(getInfoWindowHeight());
            logger2.debug("SHARED_TAXI_LOG, info window offset = " + getInfoWindowHeight());
            getMapController().showWaitForRideInitialLocation();
        }
    }

    @Subscribe
    public void onZoomInProposalModeClicked(ZoomTypeEvent zoomTypeEvent) {
        // Does nothing until both the map and proposal controllers exist.
        if (getMapController() != null && proposalController != null) {
            // Analytics are logged only for enabled zoom events, but updateRideOrigin below runs
            // either way.
            if (zoomTypeEvent.isEnabled()) {
                Map<String, String> eventProps = new HashMap<>();
                // For ORIGIN_PICKUP the logged mode depends on the supplier and the zoom. A shared
                // taxi logs "origin". Otherwise a proposal zoom level of 15 (below 20) logs
                // "pickup", and a level of 20 or more logs the zoom type's own analytics name.
                if (ZoomType.ORIGIN_PICKUP.equals(zoomTypeEvent.getZoomType())) {
                    if (supplierType == RideSupplier.SHARED_TAXI) {
                        eventProps.put("zoom_mode", "origin");
                    } else if (proposalController.getZoomLevel() < 20) {
                        eventProps.put("zoom_mode", "pickup");
                    } else {
                        eventProps.put("zoom_mode", zoomTypeEvent.getZoomType().getAnalyticsName());
                    }
                } else {
                    eventProps.put("zoom_mode", zoomTypeEvent.getZoomType().getAnalyticsName());
                }
                eventProps.put("ride_screen", "proposal");
                eventProps.put("proposal_id", String.valueOf(proposalId));
                AnalyticsLogger.logCustomProperty("zoom_click", MParticle.EventType.Other, eventProps);
            }

            updateRideOrigin(zoomTypeEvent.getZoomType(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openStreetView(OpenStreetViewEvent openStreetViewEvent) {
        Intent intent = new Intent(this, StreetViewActivity.class);
        // The whole event is put in the intent as the street-view config, so the event class must
        // be storable as an intent extra.
        intent.putExtra("via.rider.activities.StreetViewActivity.EXTRA_STREETVIEW_CONFIG", openStreetViewEvent);
        launchActivity(intent);
    }

    /***********************
     * Ride status changed
     ***********************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void prescheduledRideCanceled(PrescheduledRideCanceledEvent event) {
        // A canceled prescheduled ride clears ride data only if that ride is not active.
        clearRideIfNotActive();
    }

    /***************************
     * View elements of address
     ****************************/
    @Override
    public AddressInputView getSearchView() {
        return getAddressController().getView();
    }

    //preschedule fare information
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFareInfoPopup(FareInfoEvent event) {
        // The progress layout is shown before credentials are fetched. Both the response and the
        // error path hide it again.
        showProgressLayout2();
        withCredentials(new ActionCallback<BookingRequest>() {
            @Override
            public void call(BookingRequest creds) {
                // Asks for personal-meter details of the event's ride with the current
                // credentials, session id and locale. A null response only hides the progress.
                new PersonalMeterRequest(event.getRideId(), creds, MapActivity.this.getSessionId(), MapActivity.this.getLocale(),
                        new ResponseListener<PersonalMeterResponse>() {
                    @Override
                    public void onResponse(PersonalMeterResponse response) {
                        MapActivity.this.hideProgressLayout2();
                        if (response != null) {
                            MapActivity.this.showPersonalMeterInfo(response.getPersonalMeterInfo());
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError error) {
                        MapActivity.this.hideProgressLayout2();
                        MapActivity.this.showErrorDialog((Throwable) error, (DialogInterface.OnClickListener) null);
                    }
                }).send();
            }
        });
    }

    /***************************
     * ride flow
     ****************************/
    public void startBuyRidesActivity(View v) {
        // Request code 8 tags the result when the ride-credit screen returns. This callback
        // launches without reading isOnline.
        checkConnectionThen(
                isOnline -> launchActivityForResult(new Intent(this, RideCreditActivity.class), 8),
                v);
    }

    public void startViaPassActivity(View v){
        // Unlike the ride-credit launcher, this opens the pass screen with request code 10 only
        // when the connection check reports online.
        checkConnectionThen(
                isOnline -> {
                    if (isOnline) {
                        launchActivityForResult(new Intent(this, ViaPassActivity.class), 10);
                    }
                },
                v);
    }

    @Override
    protected void onSearchPressed() {
        // After the base search handling, map interaction is disabled and the search controller's
        // timer is stopped, so that timer cannot fire while the user types.
        super.onSearchPressed();
        isMapEnabled = false;
        searchController.cancelTimer();
    }

    /**
     * Clears saved credentials and restarts the app, or marks the logout as pending while no booking is active
     **/
    public void clearRideData() {
        if (bookingActive) {
            // logoutPending is cleared because the logout now runs in full.
            logoutPending = false;
            // logout event
            AnalyticsTracker.getInstance().logEvent(new LogoutSuccessEvent());

            // save users request id
            long requestId;
            // A missing ride id becomes -1, and -1 skips saving help info.
            if (rideInfo.getRideId().isPresent()) {
                requestId = (Long) rideInfo.getRideId().orElse(null);
            } else {
                requestId = -1L;
            }
            // save help info
            if (requestId != -1L) {
                Optional<BookingRequest> optional = credentialsProvider.getCredentials();
                if (optional.isPresent()) {
                    long userId = optional.get().getId();
                    UserHelpInfo info = userHelpInfoRepository.getUserHelpInfoById(userId);
                    if (info != null) {
                        info.setRideId(requestId);
                        userHelpInfoRepository.updateUserHelpInfo(userId, info);
                    } else {
                        UserHelpInfo newInfo = new UserHelpInfo(userId);
                        newInfo.setRideId(requestId);
                        userHelpInfoRepository.add(newInfo);
                    }
                }
            }

            // From here, local state is wiped: address history, the logout flag in the session,
            // tokens, and the ride-counter, session, ticket-toggle and expense-code stores, plus
            // the email-resent flag.
            new AddressHistoryRepository(this).clearDB();
            sessionState.setLogout(true);
            //remove tokens
            credentialsProvider.drop();

            logger2.debug("BOOK_FLOW, clearRideRepositories() 5");
            //repositories dropped
            dropRepositories();
            rideCounterRepository.drop();
            sessionRepository.drop();
            TicketToggleSharedPrefs.Companion.getInstance(getApplicationContext()).drop();
            new ExpenseCodesRepository().clear();
            emailVerificationRepository.setEmailResent(false);

            logger2.debug("BOOK_FLOW, cancel timer 7");
            // The proposal timer and heartbeat are stopped before the restart, so neither runs
            // against the cleared session.
            proposalController.cancelTimer();
            logger2.debug("Calling sendExtraHeartbeat() 5");
            resetHeartbeat();

            //restart from the app's launch activity
            Intent ii = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(ii);

            // Has Leanplum refresh its content after the logout.
            Leanplum.forceContentUpdate();
        } else {
            logoutPending = true;
        }
    }

    /**
     * refresh suggestions around the pickup marker
     **/
    public void refreshSuggestions() {
        LatLng coords = null;
        // Suggestions are only refreshed around an existing pickup marker. Without one, coords
        // stays null and nothing happens.
        if (getMapController().getPickupMarker() != null) {
            Marker pickupMarker = getMapController().getPickupMarker();
            coords = pickupMarker.getPosition();
        }
        if (coords != null) {
            // The current map zoom is cut to an int, so 15.7 is passed as 15.
            resolveAddress(coords, destinationAddress, false, (int) getMapController().getCurrentZoom(), new AnimationCallback() {
                @Override
                public void onComplete() {
                    // Checked again because the callback runs later, when the controllers may be
                    // gone.
                    if (getMapController() != null && bottomSheetController != null) {
                        getMapController().resetCamera();
                        clearRideProposal();
                        bottomSheetController.setConfirmEnabled(getMapController().isLocationValid());
                        bottomSheetController.setSuggestionsVisibility(View.VISIBLE);
                        // The confirm button becomes INVISIBLE rather than GONE when the location
                        // is invalid, so it keeps its place in the layout.
                        bottomSheetController.setConfirmButtonVisibility(getMapController() == null || !getMapController().isLocationValid() ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Log event when user sets pickup
     **/
    public void logSetPickupEvent() {
        Map<String, String> eventProps = new HashMap<String, String>();
        if (getMapController() != null && pickupLatLng != null) {
            // The detailed map replaces the empty one only when the map controller and
            // pickupLatLng exist. The source, support-icon and origin properties below are added
            // in either case.
            eventProps = new HashMap<String, String>() {{
                put("suggestion_type", bookingState.getProperties().get("suggestion_type"));
                String selectionOption = (String) bookingState.getProperties().get("pickup_selection_option");
                put("selection_option", selectionOption);
                // type_in_type is added only when the pickup was chosen by typing, the value that
                // onTypeInSelected records.
                if ("type in".equals(selectionOption)) {
                    put("type_in_type", bookingState.getTypeInType());
                }
                put("is_taxi_only", getMapController().isTaxiOnlyLocation(pickupLatLng) ? "True" : "False");
                via.rider.frontend.booking.location.GeocodedAddress.LocationType addressType = attachLocationSource().getLocationType(AddressType.PICKUP);
                if (addressType != null) {
                    put("google_location_type", addressType.name());
                }
            }};
        }
        eventProps.put("source", AppConfig.Kiosk.isKiosk() ? "kiosk" : "NULL");
        // tripSupportButton must already be set up, since its icon state is read without a null
        // check.
        eventProps.put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());

        if (originLatLng != null) {
            eventProps.put("origin_lat", String.valueOf(originLatLng.latitude));
            eventProps.put("origin_long", String.valueOf(originLatLng.longitude));
        }
        if (originPolygonId != null) {
            eventProps.put("origin_polygon_id", String.valueOf(originPolygonId));
        }
        AnalyticsLogger.logCustomProperty("requested ride - set pickup", MParticle.EventType.Other, eventProps);
    }

    public void loadPersonas() {
        PersonaInfo detailsResponse = DeviceUtil.getPreviousPersona();
        PersonaInfo info = DeviceUtil.getCurrentPersona();
        // Runs only when both the previous and the current persona are known. Otherwise the method
        // does nothing.
        if (info != null && detailsResponse != null) {
            bookingController.showProgress();
            proposalController.setLoading(true);
            // The source screen is picked in order of priority. Active address entry gives
            // SetDropoff or SetPickup, then an accepted proposal gives WaitForRide, then an
            // in-ride state gives InRide, then a proposal gives Proposal, and anything else gives
            // NotAvailable.
            Screen sourceScreen = Screen.NotAvailable;
            if (getAddressController().isActive()) {
                sourceScreen = getAddressController().isDropoffMode() ? Screen.SetDropoff : Screen.SetPickup;
            } else if (getAcceptedProposalController().isActive()) {
                sourceScreen = Screen.WaitForRide;
            } else if (inRideController.isActive()) {
                sourceScreen = Screen.InRide;
            } else if (proposalController.isActive()) {
                sourceScreen = Screen.Proposal;
            }

            // The switch is logged before the request, so it is recorded even if fetching personas
            // fails.
            DeviceUtil.logPersonaSwitch(detailsResponse, info, sourceScreen, RideStatusHolder.getInstance().getStatus());
            // Fetches personas for the new persona id. On success the list goes to
            // onChoosePersona, the persona repository, the account views and the persona sync.
            // Booking and proposal loading are cleared on both paths.
            new GetPersonasRequest(getCurrentCredentials(), getSessionId(), getLocale(), info.getPersonaId(), persona -> {
                bookingController.hideProgress();
                proposalController.setLoading(false);
                onChoosePersona(persona.getPersonas());

                ViaRiderApplication.getInstance().getPersonaRepository().setPersonas(persona.getPersonas());
                refreshAccountViews(true);
                PersonaSyncUtils.onPersonasUpdated();
            }, error -> {
                bookingController.hideProgress();
                proposalController.setLoading(false);
                try {
                    // Rethrowing the error lets the catch clauses sort it by type. Auth errors go
                    // to AuthErrorHandler, and any other APIError opens an error dialog.
                    throw error;
                } catch (AuthError e) {
                    AuthErrorHandler.handle(this, e);
                } catch (APIError e) {
                    showErrorDialog((Throwable) error, (DialogInterface.OnClickListener) null);
                }
            }).send();
        }
    }

    public boolean isEditingPickup() {
        // Returns false while the address controller or the bottom-sheet state is missing, so the
        // check is safe before they exist.
        if (getAddressController() == null || getBottomSheetState() == null) {
            return false;
        }
        return getAddressController().isEditingPickup();
    }

    /**
     * Clear destination related fields of activity
     */
    public void clearDestinationAddress() {
        logger2.debug("CHECK_ORIGIN_ADDRESS, clearDestinationAddress");
        destinationAddress = null;
        destinationName = null;
        destinationForProposal = null;
    }

    public void onTypeInSelected() {
        // A dropoff search takes priority over a pickup search when recording "type in". If
        // neither is active, type-in still starts but no selection option is recorded.
        if (bottomSheetController.isDropoffSearchActive()) {
            bookingState.setDropoffSelectionOption("type in");
        } else if (bottomSheetController.isPickupSearchActive()) {
            bookingState.setPickupSelectionOption("type in");
        }
        getAddressController().startTypeIn();
        getBottomSheetState().setSearchMode(true);
        updateSearchMode(getPickupState());
    }

    /**
     * Clear origin related fields of activity
     */
    public void clearOriginAddress() {
        logger2.debug("CHECK_ORIGIN_ADDRESS, clearOriginAddress");
        originAddress = null;
        originShortAddress = null;
        originName = null;
    }

    /**
     * Handles the ride-feedback details reply. The no-driver dialog is dismissed only while the
     * activity is not finishing. Non-empty feedback text is shown in a dialog whose button reports
     * the request failure, and a missing text is reported straight away.
     */
    private class RideFeedbackResponseListener2 implements ResponseListener<RideFeedbackDetailsResponse> {

        @Override
        public void onResponse(RideFeedbackDetailsResponse rideFeedbackDetailsResponse) {
            if (!isFinishing()) {
                if (noDriverDialog != null && noDriverDialog.isShowing()) {
                    noDriverDialog.dismiss();
                }
            }
            if (rideFeedbackDetailsResponse.getFeedbackText() != null && !TextUtils.isEmpty(rideFeedbackDetailsResponse.getFeedbackText())) {
                DialogUtils.showMessageWithButton(MapActivity.this, rideFeedbackDetailsResponse.getFeedbackText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // reported with the class of this click listener
                        MapActivity.this.reportRequestFailure(new RequestFailureInvestigation(getClass(), "OnRideFeedbackDetailsResponse::showAlertDialog"));
                    }
                });
            } else {
                MapActivity.this.reportRequestFailure(new RequestFailureInvestigation(RideFeedbackResponseListener2.class, "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    public void onRideFeedbackFailed() {
        // The bottom dialog is dismissed only if the activity is not finishing and a dialog is
        // showing.
        if (!isFinishing()) {
            if (isDialogShowing()) {
                bottomDialog.dismiss();
            }
        }
        KeyboardUtils.hideKeyboard(this);
        // pendingFeedbackType is reset to 0, the progress dialog layout is shown, and then the
        // failure is reported under onRideFeedbackResultFailed.
        pendingFeedbackType = 0;
        showProgressDialogLayout();
        reportRequestFailure(new RequestFailureInvestigation(MapActivity.class, "onRideFeedbackResultFailed"));
    }

    protected void onSearchButtonClicked() {
        logger2.debug("BOOK_FLOW, no button 1");
        if (!bookingRetryPending) {
            bookingPending2 = false;
            // The popup is cleared after a 500 ms delay on the main thread rather than at once.
            ActivityUtil.scheduleOnMainThread(() -> showMapPopup((MapPopup) null), 500L);
            heartbeatRequired = true;
            logger2.debug("BOOK_FLOW, mIsSearchingForDriver = " + heartbeatRunning);
            // With no heartbeat running and no active booking, the proposal is treated as expired
            // and the user is told.
            if (!heartbeatRunning && !BookingStateManager.getInstance().isActive()) {
                showProposalExpiredDialog();
            }
        } else {
            logger2.debug("BOOK_FLOW, no button 1 - the popoup is not shown");
            isDropoffCheckPending = true;
        }
    }

    public void onSetPickUpClicked() {
        logger2.debug("onSetPickUp()");
        // Map listeners are attached before the pickup is read from the map centre.
        setupMapListeners();
        //Pickup Location
        LatLng pickupLatLng = getMapController().getCenterLocation();
        // The map centre is sent for validation before any zone checks, so it is validated in both
        // branches below.
        validateLocation(new GeoPoint(Double.valueOf(pickupLatLng.latitude), Double.valueOf(pickupLatLng.longitude)),
                new RequestFailureInvestigation(MapActivity.class, "onSetPickUp"));
        ManualSelectionZone manualSelectionWhitelistResponse;
        if (getMapController() != null) {
            manualSelectionWhitelistResponse = getMapController().getManualSelectionZone(getMapController().getCenterLocation());
        } else {
            manualSelectionWhitelistResponse = null;
        }
        // The zone id comes through resolveOrNull, so this field is null when no zone id can be
        // resolved for the point.
        originPolygonId = ObjectUtils.resolveOrNull(() -> getMapController().zoneFinder.findZone(pickupLatLng, true).getId());
        // Inside a manual-selection zone, the zone handler takes over and no pickup is set here.
        // Outside one, the old selection and proposal are cleared and the map centre becomes the
        // pickup.
        if (manualSelectionWhitelistResponse != null) {
            logger2.debug("onSetPickUp isPolygonManualSelectionWhitelistZone true");
            handleManualSelectionZone(manualSelectionWhitelistResponse);
        } else {
            logger2.debug("onSetPickUp isPolygonManualSelectionWhitelistZone false");
            manualSelection = null;
            currentProposal = null;
            this.pickupLatLng = getMapController().getCenterLocation();
            setPickupLocation(getMapController().getCenterLocation(), "onSetPickup");

            logger2.debug("1CLICK_STEP2, Try to set pickup, onSetPickUp");

            // If the address view is still in a transition, pickup mode starts only after it ends
            // or is canceled. Both cases are handled, so the switch still happens when the
            // animation is interrupted.
            if (getAddressController().hasPendingTransition()) {
                getAddressController().addTransitionListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionCancel(@NonNull Transition transition) {
                        super.onTransitionCancel(transition);
                        switchToPickupMode(false);
                    }

                    @Override
                    public void onTransitionEnd(@NonNull Transition transition) {
                        super.onTransitionEnd(transition);
                        switchToPickupMode(false);
                    }
                });
            } else {
                switchToPickupMode(false);
            }
        }
        // With auto-open search enabled, the search bar opens right after the pickup is handled,
        // in either branch.
        if (AppConfig.Search.isAutoOpenSearchBarEnabled()) {
            onSearchPressed();
            logger2.debug("autoOpenSearchBarWhenDo was true, opening searchbar");
            onSearchButtonClicked2();
        }
    }

    private void updateRideInfo(boolean isFocused) {
        String acceptedIssueText = getAcceptedProposalController().getAcceptedIssueText();
        // The view changes only when there is accepted-issue text. Otherwise the ETA text, layout
        // and pin stay as they were.
        if (!TextUtils.isEmpty(acceptedIssueText)) {
            logger2.debug("CHECK_ACCEPTED_RIDE_ISSUE: " + acceptedIssueText);
            boolean isShared = getAcceptedProposalController().getSupplier() == RideSupplier.SHARED_TAXI;

            etaTextView.setText(acceptedIssueText);
            RideStatusHolder.getInstance().applyTextStyle(getBaseContext(), etaTextView);
            // A shared-taxi supplier shows the ride-flow layout and uses the shared-taxi clock
            // icon for the centre pin. Any other supplier hides the layout and uses the plain
            // clock.
            rideFlowLayout.setVisibility(isShared ? View.VISIBLE : View.GONE);
            int centerImage = isShared ? tcl.lyon.R.drawable.ic_pu_clock_st : tcl.lyon.R.drawable.ic_pu_clock;
            centerPinImage.setImageResource(centerImage);
            // The centre pin is hidden while the view is focused.
            centerPinImage.setVisibility(isFocused ? View.GONE : View.VISIBLE);
        }
    }

    private void logCameraPermissionResult(boolean isApproved){
        // Records the camera permission result for the current ride id as "approve" or "dismiss".
        AnalyticsLogger.logCustomProperty("camera_permission_result", MParticle.EventType.Transaction,
                new HashMap<String, String>() {{
                    put("ride_id", String.valueOf(getRideId()));
                    put("action", isApproved ? "approve" : "dismiss");
                }}
        );
    }

    @Override
    public void refreshMapListeners() {
        // Gives the map controller the current dropoff controller and bottom-sheet state. This
        // does nothing when the map controller is missing.
        if (getMapController() != null) {
            getMapController().setDropoffController(dropoffController);
            getMapController().setBottomSheetState(getBottomSheetState());
        }
    }

    @Override
    public void refreshPricingBreakdown() {
        // Runs after the base refresh, so the map receives whatever breakdown the bottom-sheet
        // state holds once that refresh is done.
        super.refreshPricingBreakdown();
        getMapController().setPricingBreakdown(getBottomSheetState().getBreakdown());
    }
}
