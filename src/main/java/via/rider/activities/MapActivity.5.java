/*
 * Drives the rider's map screen through booking and the ride, reacting to event-bus events, map
 * gestures and results from activities it launched. Event handlers marked to run on the main
 * thread recompute map padding and button margins from the sizes of the bottom sheet, markers and
 * overlay buttons, then hand them to the map controller. Booking and heartbeat failures go through
 * two inner error listeners that sort errors by type. Driver-search results in onActivityResult
 * either roll the screen back to the proposals or switch it to in-ride state. Network calls for
 * masked phone numbers and tipping info always run inside withCredentials and report back to the
 * accepted-proposal or in-ride controller.
 */
package via.rider.activities;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.InRideLocationButton;
import via.rider.components.ViaDialog;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.support.TripSupportButton;
import via.rider.components.ticket.TicketToggleButton;
import via.rider.config.AppConfig;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookingController;
import via.rider.controllers.BottomSheetController;
import via.rider.controllers.ProposalController;
import via.rider.controllers.map.GoogleMapController;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.RideRequestDialog;
import via.rider.eventbus.event.AcceptedProposalShownEvent;
import via.rider.eventbus.event.AcceptedProposalViewVisibilityEvent;
import via.rider.eventbus.event.AddressChangedEvent;
import via.rider.eventbus.event.AllCameraMoveListenersCalledEvent;
import via.rider.eventbus.event.CallDriverEvent;
import via.rider.eventbus.event.InRideMapPaddingEvent;
import via.rider.eventbus.event.ShowMenuInToolbarEvent;
import via.rider.eventbus.event.TippingErrorEvent;
import via.rider.eventbus.event.TippingInfoEvent;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.booking.auth.AuthCredentials;
import via.rider.frontend.booking.ride.PendingProposal;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.MaskedPhoneRequest;
import via.rider.frontend.request.RideRequest;
import via.rider.frontend.request.TippingInfoRequest;
import via.rider.frontend.request.body.TippingInfoRequestBody;
import via.rider.frontend.response.AddCardResult;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.frontend.response.MaskedPhoneResponse;
import via.rider.frontend.response.TippingInfoResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.Optional;
import via.rider.journey.planner.transit.PublicTransportRide;
import via.rider.model.AddressType;
import via.rider.model.Favorite;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.util.DialogUtils;
import via.rider.util.ErrorHandler;
import via.rider.util.InRideSession;
import via.rider.util.map.address.AddressTextProvider;

/**
 * Implements several callback interfaces so controllers can call back into the screen; for
 * example, onAllCameraMoveListenersCalled registers this activity as the map controller's
 * AddressLookup.
 */
public class MapActivity extends AddressSearchActivity implements
        RouteLoadCallback,
        SuggestionsFragment.FragmentListener,
        AddressLookup,
        BoundsListener,
        ActivityCallback {

    /**
     * Static so the inner listener classes and lambdas log through the same logger; messages carry
     * tags such as BOOK_FLOW or BOARDING_CHECK to group related flows.
     */
    protected static final ViaLogger logger2 = ViaLogger.getLogger(MapActivity.class);

    protected BookingController bookingController;
    protected ProposalController proposalController;
    protected AcceptedProposalController acceptedProposalController;
    protected View contentView;
    protected TextView etaTextView;
    protected BottomSheetController bottomSheetController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected InRideLocationButton inRideLocationButton;
    protected View dropoffEtaInfoWindow;
    protected RideProposalRepository rideProposalRepository;
    private EmailVerificationRepository emailVerificationRepository;
    protected String currentRideId;
    private ViaDialog tippingErrorDialog;
    protected ViaDialog proposalsDialog;
    private EtaDelayDialog etaDelayDialog;
    TravelReasonRepository travelReasonRepository;
    private TripSupportButton tripSupportButton;
    protected String etaText;
    private TicketToggleButton ticketToggleButton;
    protected String etaTime;
    private String pendingEtaDelayMessage;
    protected Long proposalId;
    RideRequest pendingRequest;
    private boolean dropoffAddressDeeplink;
    private RideRequestDialog rideRequestDialog;
    protected PendingProposal pendingProposal;
    protected ViaDrawerLayout drawerLayout;
    private LocationCallback locationCallback2;
    private LatLng lastKnownLatLng;
    private Optional<Announcement> announcement = Optional.empty();
    private Optional<String> pendingAnnouncementText = Optional.empty();
    protected boolean bookingActive = false;
    public boolean isMapEnabled = true;
    private boolean isHeartbeatStarted = false;
    private String destinationFavoriteLabel = "N/A";
    protected boolean autocompleteZoomMode = false;
    private boolean dropoffFromSuggestion = false;
    /**
     * Interval in milliseconds: 30000 ms is 30 seconds.
     */
    protected int heartbeatIntervalMs = 30000;
    protected boolean destinationMarkerVisible = false;
    protected boolean isInRideLocationShown = false;
    private boolean bookingStarted = false;
    protected int passengerCount = 0;
    /**
     * Cleared when the driver search comes back cancelled.
     */
    protected boolean bookingRetryPending = false;
    protected boolean bookingPending = false;
    /**
     * Set to true only when the driver-search result is RESULT_CANCELED; it is never reset
     * anywhere here.
     */
    boolean isDriverSearchCancelled = false;
    /**
     * Read when the driver search is cancelled: together with more than one proposal it selects
     * the proposal-expired dialog over handling the start intent.
     */
    protected boolean heartbeatRequired = false;
    /**
     * Cleared for every driver-search result, whatever the result code.
     */
    protected boolean heartbeatRunning = false;

    /**
     * Maps an address type to the address controller's current pickup or dropoff text; any other
     * type yields null, so callers must accept null.
     */
    private AddressTextProvider addressProvider = new AddressTextProvider() {

        @Override
        public String getAddress(AddressType addressType) {
            switch (addressType) {
                case PICKUP:
                    return MapActivity.this.getAddressController().getPickupAddress();

                case DROPOFF:
                    return MapActivity.this.getAddressController().getDropoffAddress();

                default:
                    return null;
            }
        }
    };

    /**
     * Passes a heartbeat error first to the in-ride and map controllers, each null-checked because
     * either may not exist yet, then lets ErrorHandler sort it. Only an AuthError stops the
     * heartbeat, and it does so before AuthErrorHandler runs; every other failure is only logged,
     * and the heartbeat is not stopped.
     */
    private class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            if (MapActivity.this.getInRideController() != null) {
                MapActivity.this.getInRideController().onHeartbeatError(error);
            }
            if (MapActivity.this.getGoogleMapController() != null) {
                MapActivity.this.getGoogleMapController().onHeartbeatError(error);
            }
            // Catches are ordered from specific to general, with Throwable last, so no failure
            // inside the handler ever escapes this callback.
            try {
                ErrorHandler.handleError(MapActivity.this, error);
            } catch (AuthError authError) {
                MapActivity.this.stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, authError);
            } catch (TException tException) {
                logger2.error("MapActivity.OnHeartBeatError TException: " + tException.getMessage());
            } catch (Throwable throwable) {
                logger2.error("MapActivity.OnHeartBeatError Exception: " + throwable.getClass().toString() + ": "
                        + throwable.getMessage());
            }
        }
    }

    /**
     * On any booking error, re-enables top-view clicks and clears pendingBookRequest before
     * sorting the error, so every failure path leaves the screen clickable with no booking request
     * still pending.
     */
    class BookingErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            logger2.debug("BOOK_FLOW, Enable top view clicks 19");
            MapActivity.this.enableTopViewClicks();
            MapActivity activity = MapActivity.this;
            activity.pendingBookRequest = null;
            // Rethrown so that each error type is handled by its own catch block
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handle(activity, authError);
            } catch (TException tException) {
                // A TException with an empty message shows nothing and does not hide the loading
                // dialog; only a non-empty message hides it and shows an error dialog with no
                // click listener.
                if (!TextUtils.isEmpty(tException.getMessage())) {
                    MapActivity.this.hideLoadingDialog();
                    MapActivity.this.showErrorDialog((Throwable) tException, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError apiError) {
                // Any other APIError falls through to the generic booking error, with both
                // arguments null.
                activity.showBookingError(null, null);
            }
        }
    }

    /**
     * While the bottom sheet is shown, pads the map so the van and dropoff markers both fit
     * between the sheet, the toolbar and the bottom buttons. If only the accepted-proposal view is
     * shown, padding is reset; if neither is shown, nothing changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapPaddingsInRide(InRideMapPaddingEvent event) {
        if (bottomSheetController.isShown()) {
            int vanMarkerHeight = getGoogleMapController().getVanMarkerHeight();
            int dropoffMarkerHeight = getGoogleMapController().getDropoffMarkerHeight();
            int vanMarkerWidth = getGoogleMapController().getVanMarkerWidth();
            int dropoffMarkerWidth = getGoogleMapController().getDropoffMarkerWidth();

            int offsetBottom = bottomSheetController.getBottomOffset();
            // Top padding is the sheet's top offset plus the taller marker plus the toolbar height
            // (0 without a booking controller), minus the map_offset_top dimension; for example,
            // 100 + max(60, 80) + 56 − 20 = 216 px.
            int offsetTop = bottomSheetController.getTopOffset() + Math.max(vanMarkerHeight, dropoffMarkerHeight) +
                    (bookingController != null ? bookingController.getToolbarHeight() : 0) -
                    getResources().getDimensionPixelOffset(tcl.lyon.R.dimen.map_offset_top);
            if (getGoogleMapController().getVanMarker() != null && getGoogleMapController().getDropoffMarker() != null) {
                // SphericalUtil returns a heading in degrees from -180 to 180, with 0 as north; an
                // absolute value above 90 means the dropoff lies south of the van.
                double heading = SphericalUtil.computeHeading(getGoogleMapController().getVanMarker().getPosition(),
                        getGoogleMapController().getDropoffMarker().getPosition());
                boolean headingResult = Math.abs(heading) > 90.0;

                int maxMarkerWidth = Math.max(vanMarkerWidth, dropoffMarkerWidth);
                int offsetRight;
                // The horizontal offset makes room for the dropoff ETA info window only while it
                // is shown. Southward, heading 120 (≤145) gives half the window width, while
                // heading 170 gives half the wider marker. Northward, the window's height is added
                // to the top padding; heading 60 (≥45) gives half the window width, while heading
                // 30 gives half the marker width.
                if (dropoffEtaInfoWindow != null && getGoogleMapController().getDropoffMarker() != null
                        && getGoogleMapController().getDropoffMarker().isInfoWindowShown()) {
                    if (headingResult) {
                        if (Math.abs(heading) <= 145.0) {
                            offsetRight = dropoffEtaInfoWindow.getWidth() / 2;
                        } else {
                            offsetRight = maxMarkerWidth / 2;
                        }
                    } else {
                        offsetTop += dropoffEtaInfoWindow.getHeight();
                        if (Math.abs(heading) >= 45.0) {
                            offsetRight = dropoffEtaInfoWindow.getWidth() / 2;
                        } else {
                            offsetRight = maxMarkerWidth / 2;
                        }
                    }
                } else {
                    logger2.debug("BOARDING_CHECK, changeMapPaddingsInRide, mDropffEtaInfoWindow = " + dropoffEtaInfoWindow
                            + ", doMarker = " + getGoogleMapController().getDropoffMarker());
                    // With no visible info window, only half the wider marker width is kept as the
                    // offset.
                    offsetRight = maxMarkerWidth / 2;
                }
                logger2.debug("BOARDING_CHECK, changeMapPaddingsInRide, " +
                        ", bottom = " + offsetBottom +
                        ", top = " + offsetTop +
                        ", offset = " + offsetRight +
                        ", heading = " + heading);
                // Bottom padding stacks the trip support button and ticket toggle heights on the
                // sheet's bottom offset, so the markers are kept above those buttons as well.
                getGoogleMapController().setMapPadding(offsetTop, offsetBottom + getTripSupportHeight() + getTicketToggleHeight());
                getGoogleMapController().setHorizontalOffset(offsetRight);
                // Runs after both setters, so the fit uses the padding and offset that were just
                // set; it is reached only when both markers exist.
                getGoogleMapController().fitBounds(getGoogleMapController().getVanMarker().getPosition(),
                        getGoogleMapController().getDropoffMarker().getPosition());
            }
        } else if (acceptedProposalController.isShown()) {
            getGoogleMapController().resetMapPadding();
        }
    }

    /**
     * Refreshes the bottom buttons, then moves the camera back to the position last stored by the
     * map controller.
     */
    @Override
    protected void resetMapView() {
        getBottomButtonsController().refresh();
        getGoogleMapController().restoreCameraPosition(getGoogleMapController().getLastCameraPosition());
    }

    @Override
    protected void setupMapListeners() {
        super.setupMapListeners();
        if (googleMap != null) {
            getGoogleMapController().setGoogleMap(googleMap);

            // The three checks are independent and run in this order, so a single tap can hide the
            // in-ride options, restore the ride map state and refresh the map state all at once.
            googleMap.setOnMapClickListener(latLng -> {
                if (isInRideLocationShown) {
                    hideRideOptions();
                }

                if (destinationMarkerVisible) {
                    restoreRideMapState();
                }

                if (canShowRideOptions()) {
                    refreshMapState();
                }
            });

            configureInfoWindow();

            // Reacts only when the closed window belongs to the in-ride location marker, matched
            // by marker id; hideRideOptions is then scheduled on the main thread 20 ms later
            // instead of running inside the close callback.
            googleMap.setOnInfoWindowCloseListener(marker -> {
                logger2.debug("InfoWindow: onClose");
                if (isInRideLocationShown && getGoogleMapController().getInRideLocationMarker() != null
                        && marker.getId().equals(getGoogleMapController().getInRideLocationMarker().getId())) {
                    ActivityUtil.scheduleOnMainThread(this::hideRideOptions, 20L);
                }
            });

            // getInfoWindow supplies the whole window from markerInfoView; by the Maps API, when
            // that returns null the map falls back to getInfoContents, and null there as well
            // gives the default window.
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return MapActivity.this.markerInfoView(marker);
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMaskedPhoneNumber(CallDriverEvent callDriverEvent) {
        if (callDriverEvent.getRideSupplier() == RideSupplier.SHARED_TAXI) {
            dialPhoneOrAsk(null, callDriverEvent.getRideSupplier());
        } else {
            withCredentials(new ActionCallback<AuthCredentials>() {
                @Override
                public void call(AuthCredentials credentials) {
                    new MaskedPhoneRequest(credentials, MapActivity.this.getRiderId(), MapActivity.this.getCityId(),
                            new ResponseListener<MaskedPhoneResponse>() {
                                @Override
                                public void onResponse(MaskedPhoneResponse response) {
                                    // A null response or an empty masked phone counts as a failure
                                    // and shows the call-driver-impossible message instead of
                                    // dialing.
                                    if (response != null && !TextUtils.isEmpty(response.getMaskedPhone())) {
                                        MapActivity.this.dialPhoneOrAsk(response.getMaskedPhone(), callDriverEvent.getRideSupplier());
                                    } else {
                                        DialogUtils.showMessage(MapActivity.this,
                                                MapActivity.this.getString(tcl.lyon.R.string.call_driver_impossible));
                                    }
                                    if (MapActivity.this.getAcceptedProposalController() != null) {
                                        MapActivity.this.getAcceptedProposalController().onCallRequestFinished();
                                    }
                                }
                            }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(APIError error) {
                            DialogUtils.showMessage(MapActivity.this,
                                    MapActivity.this.getString(tcl.lyon.R.string.call_driver_impossible));
                            if (MapActivity.this.getAcceptedProposalController() != null) {
                                MapActivity.this.getAcceptedProposalController().onCallRequestFinished();
                            }
                        }
                    }).send();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTippingInfo(TippingInfoEvent tippingInfoEvent) {
        logger2.debug("TIPPING_DEBUG, getTippingInfo: " + tippingInfoEvent);
        withCredentials(new ActionCallback<AuthCredentials>() {
            @Override
            public void call(AuthCredentials credentials) {
                BaseRequest<TippingInfoResponse, TippingInfoRequestBody> request;
                // The last ride id is sent only when the ride id is null. For example, a ride id
                // of r1 with a last ride id of r0 sends (null, r1), while a null ride id sends
                // (r0, null).
                request = new TippingInfoRequest(credentials, MapActivity.this.getRiderId(), MapActivity.this.getCityId(),
                        tippingInfoEvent.getRideId() == null ? tippingInfoEvent.getLastRideId() : null,
                        tippingInfoEvent.getRideId(),
                        new ResponseListener<TippingInfoResponse>() {
                            @Override
                            public void onResponse(TippingInfoResponse response) {
                                MapActivity.this.getInRideController().onTippingInfo(response);
                            }
                        }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError error) {
                        MapActivity.this.getInRideController().onTippingInfoError(error);
                        logger2.error("CommonMapActivity.OnErrorResponse APIError: " + error.getClass().toString()
                                + ": " + error.getMessage());

                        // Only one tipping error dialog is shown at a time. Its click dismisses
                        // it, clears the field so a later error can show a new one, and creates a
                        // TippingErrorEvent carrying the same error for the application event bus.
                        if (tippingErrorDialog == null || !tippingErrorDialog.isShowing()) {
                            tippingErrorDialog = MapActivity.this.showApiErrorDialog(error, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (tippingErrorDialog != null) {
                                        tippingErrorDialog.dismiss();
                                    }
                                    tippingErrorDialog = null;
                                    ViaRiderApplication.getInstance().getEventBus().e(new TippingErrorEvent(error));
                                }
                            });
                        }
                    }
                });
                request.send();
            }
        });
    }

    /**
     * Both address-type getters pass straight through to the address controller, so nothing is
     * cached here.
     */
    @Override
    public AddressType getCurrentAddressType() {
        return getAddressController().getCurrentAddressType();
    }

    @Override
    public AddressType getAddressType() {
        return getAddressController().getAddressType();
    }

    /**
     * Returns null until a booking controller exists, so callers must check.
     */
    @Override
    public ImageView getSearchButton() {
        return bookingController != null ? bookingController.getSearchButton() : null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalShown(AcceptedProposalShownEvent bottomViewEvent) {
        logger2.debug("PROFILES, onAcceptedProposalShown(): bottomViewHeight = " + bottomViewEvent.getBottomViewHeight());

        GoogleMapController googleMapController = getGoogleMapController();
        if (getAcceptedProposalController().isShown() && googleMapController != null) {
            logger2.debug("PROFILES, onAcceptedProposalShown(), getGoogleMapController().setMapPadding");
            googleMapController
                    .setMapPadding(bottomViewEvent.getTopViewHeight() + getMapTopInset(),
                            bottomViewEvent.getBottomViewHeight() + getTripSupportHeight() + getTicketToggleHeight());
        }

        RelativeLayout.LayoutParams locationButtonLayoutParams =
                (RelativeLayout.LayoutParams) myLocationButton.getLayoutParams();
        int bottom = bottomViewEvent.getBottomViewHeight();
        logger2.debug("PROFILES, onAcceptedProposalShown(): bottom = " + bottom);
        locationButtonLayoutParams.setMargins(0,
                locationButtonLayoutParams.topMargin, 0, bottom);
        myLocationButton.setLayoutParams(locationButtonLayoutParams);

        RelativeLayout.LayoutParams tripSupportButtonLayoutParams =
                (RelativeLayout.LayoutParams) tripSupportButton.getLayoutParams();
        // The trip support button takes its top margin from the location button's parameters, not
        // from its own, so the two buttons end up with the same top margin.
        tripSupportButtonLayoutParams.setMargins(0,
                locationButtonLayoutParams.topMargin, 0, bottom);
        tripSupportButton.setLayoutParams(tripSupportButtonLayoutParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalViewVisibilityEvent(AcceptedProposalViewVisibilityEvent event) {
        if (AppConfig.LOCK_DRAWER_IN_RIDE.isEnabled()) {
            setDrawerEnabled(!event.isVisible());
            bookingController.onShowMenuInToolbarEvent(new ShowMenuInToolbarEvent(event.isVisible()));
            if (!event.isVisible()) {
                // The in-ride session is stopped before it is cleared, and only when the view is
                // hidden under the drawer lock.
                InRideSession.getInstance().stop();
                InRideSession.getInstance().clear();
            }
        } else {
            setDrawerEnabled(true);
        }
        if (event.isVisible()) {
            logWaitForRideImpression();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger2.debug("onActivityResult()");

        switch (requestCode) {
            // Favorite added from the dropoff suggestion bar
            case 5: {
                if (resultCode == RESULT_OK) {
                    Favorite favorite = (Favorite) data.getSerializableExtra("result.favorite.extra");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("favorite_option", "Dropoff suggestion bar");
                    int favoriteType = favorite.getType();
                    // Nested ternary: type 1 gives "Work", type 2 gives "Home", and anything else
                    // gives "Other"; for example, a favorite of type 2 logs "Home".
                    map.put("favorite_type", favoriteType != 1 ? favoriteType != 2 ? "Other" : "Home" : "Work");
                    AnalyticsLogger.logCustomProperty("addfavorite", MParticle.EventType.Other, map);
                }
                break;
            }
            case 7:
            case 8:
            case 10: {
                if (resultCode == RESULT_OK) {
                    // Shows the returned ride credit balance text, requests the fare estimate
                    // again with a RequestFailureInvestigation tagged with this class and
                    // "onActivityResult::promoCode", then shows the ride details.
                    String text = data.getStringExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE");
                    showMessage(text);
                    getFareEstimate(null, true,
                            new RequestFailureInvestigation(MapActivity.class, "onActivityResult::promoCode"));
                    showRideDetails();
                }
                break;
            }
            // Result of searching for a driver
            case 9: {
                logger2.debug("SHARED_TAXI_LOG, SEARCH_FOR_DRIVER_REQUEST_CODE");
                logger2.debug("BOOK_FLOW, enable confirm proposal button, SearchForDriverActivity result");
                heartbeatRunning = false;

                // On cancel, the currently selected proposal is selected again in the bottom
                // buttons and the ride repository is dropped before the branches below decide what
                // the user sees.
                if (resultCode == RESULT_CANCELED) {
                    isDriverSearchCancelled = true;
                    bookingRetryPending = false;
                    getBottomButtonsController().selectProposal(proposalController.getSelectedProposal());

                    rideRepository.drop();
                    logger2.debug("mRideRepository.drop() called in onActivityResult. case RiderConsts.SEARCH_FOR_DRIVER_REQUEST_CODE. resultCode == RESULT_CANCELED");

                    // The error flag is read only when data is present and the extra exists and is
                    // true. In that case the timer is cancelled, the start intent is handled, and
                    // the noAvailableDriverMessage text is shown last.
                    if ((data != null)
                            && data.hasExtra("gotFTTGError")
                            && (data.getBooleanExtra("gotFTTGError", false))) {

                        logger2.debug("BOOK_FLOW, cancel timer, Stop the timer: we got an error AND there\u2019s only 1 proposal, send the user back to setting dropoff");
                        cancelTimer();
                        String message = data.getStringExtra("noAvailableDriverMessage");
                        handleStartIntent(data);
                        DialogUtils.showMessageWithListener(this, message, null);
                    } else {
                        // The expired dialog needs both heartbeatRequired and more than one
                        // proposal; with 3 proposals the dialog shows and the timer is left
                        // running. With a single proposal, the start intent is handled and the
                        // timer is cancelled.
                        if (heartbeatRequired && proposalController.getProposalCount() > 1) {
                            showProposalExpiredDialog();
                            logger2.debug("BOOK_FLOW, keep the user on the proposal screen and show proposal expired popup");
                        } else {
                            logger2.debug("BOOK_FLOW, keep the timer and keep the user on the proposal screen");
                            handleStartIntent(data);
                            cancelTimer();
                        }
                    }
                } else if (resultCode != 3) {
                    logger2.debug("case RiderConsts.SEARCH_FOR_DRIVER_REQUEST_CODE. else part");

                    // The pending proposal state is cleared first. The riding heartbeat is then
                    // updated, the timer cancelled, and the ride display and expense code reset,
                    // all before the new ride data from the returned heartbeat is applied.
                    proposalId = null;
                    pendingProposal = null;
                    logger2.debug("BOOK_FLOW, cancel timer, IMMEDIATE type");
                    updateRidingHeartbeat(true);
                    cancelTimer();
                    resetRideDisplay();
                    getExpenseCodeController().reset();

                    final HeartbeatResponse heartBeatResponse = (HeartbeatResponse) data.getSerializableExtra("heartBeat");
                    boolean showBoardingPass = data.getBooleanExtra("showBoardingPass", false);
                    final RideSupplier rideSupplier = (RideSupplier) data.getSerializableExtra("rideSupplier");
                    logger2.debug("ACCEPTED_PROPOSAL, search for driver handleAcceptedProposal: " + rideSupplier);

                    // Without a heartbeat extra, the proposal refresh, ride status and boarding
                    // pass updates are all skipped. The passenger-count flag passed on is null
                    // when the response has no change info.
                    if (heartBeatResponse != null) {
                        refreshProposal(heartBeatResponse.getCurrentRideDetails(), true,
                                rideSupplier, showBoardingPass, heartBeatResponse.getPassengerCountChangeInfo() != null ?
                                        Boolean.valueOf(heartBeatResponse.getPassengerCountChangeInfo().isPassengerCountChangeEnabled()) : null);
                        logger2.debug("VanMarker: update markers from SearchingForDriverActivity");
                        propagateRideStatus(heartBeatResponse, true);
                        updateBoardingPass(heartBeatResponse, heartBeatResponse.getCurrentRideDetails());
                    }

                    if (heartBeatResponse != null && !TextUtils.isEmpty(heartBeatResponse.getLongEtaDissMsg())) {
                        logger2.debug("onActivityResult() after driver accept calling showEtaDelayDialog");
                        showEtaDelayDialog2(heartBeatResponse.getLongEtaDissMsg(), rideSupplier);
                    }

                    // A stored ETA delay message is shown after any fresh one from the heartbeat.
                    if (!TextUtils.isEmpty(pendingEtaDelayMessage)) {
                        showPendingDialog();
                    }
                }
                // Proposal clicks are re-enabled for every driver-search result, including code 3.
                enableProposalClicks(true);
                break;
            }
            case 11:
            case 12: {
                // The pickup-time extra must be present and true; only then is an open drawer
                // closed.
                if (resultCode == RESULT_OK && data != null
                        && data.hasExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA")
                        && data.getBooleanExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA",
                        false)) {
                    ViaDrawerLayout drawer = drawerLayout;
                    if (drawer != null && drawer.isAnyDrawerOpen()) {
                        drawerLayout.closeDrawers();
                    }
                }
                break;
            }
            case 14: {
                if (resultCode == RESULT_OK) {
                    // Payment methods are refreshed on every OK result; the card message is shown
                    // only when the card result extra is present.
                    refreshPaymentMethods(new RequestFailureInvestigation(MapActivity.class, "onActivityResult"));
                    if (data != null
                            && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                        DialogUtils.showMessage(this,
                                ((AddCardResult) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD"))
                                        .getMessage());
                    }
                }
                break;
            }
            // Public transport ride selected
            case 15: {
                if (resultCode == RESULT_OK) {
                    long rideTimestamp = data.getLongExtra("public_transport_ride_timestamp", -1L);
                    long rideEndTimestamp = data.getLongExtra("public_transport_ride_end_timestamp", -1L);
                    long walkingTimeToWlp = data.getLongExtra("walking_time_to_wlp", 0L);
                    // Walking starts that many seconds before the ride. For example, a ride at
                    // 1,000,000 ms with 300 s of walking gives 1,000,000 − 300,000 = 700,000 ms. A
                    // missing ride timestamp defaults to -1, which makes the timing's first flag
                    // false.
                    long walkingStartTime = rideTimestamp - TimeUnit.SECONDS.toMillis(walkingTimeToWlp);
                    PublicTransportRide.Timing timing =
                            new PublicTransportRide.Timing(rideTimestamp > 0L, rideTimestamp, rideEndTimestamp);
                    proposalController.setPublicTransportTiming(timing);
                    // The timing is applied at once, but the walking start time is deferred until
                    // the proposals are ready.
                    runWhenProposalsReady(ignored -> proposalController.setWalkingStartTime(walkingStartTime));
                }
                break;
            }
            case 16: {
                // Dismisses the proposals dialog if one exists, then closes the proposals.
                if (resultCode == RESULT_OK && data.getBooleanExtra("CLOSE_PROPOSALS", false)) {
                    ViaDialog dialog = proposalsDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    closeProposals();
                }
                break;
            }
            // Payment method changed
            case 20: {
                if (resultCode == RESULT_OK) {
                    logger2.debug("PROFILES, CHANGE_PAYMENT_METHOD_REQUEST_CODE");
                    // Shows the profile payment view with false after a successful payment method
                    // change.
                    showProfilePaymentView(false);
                }
                break;
            }
            case 3124: {
                // Logs the user out only on RESULT_OK.
                if (resultCode == RESULT_OK) {
                    logger2.debug("CHECK_LOGOUT, logout");
                    logout();
                }
                break;
            }
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressChanged(AddressChangedEvent event) {
        if (isMapReady()) {
            if (event.getAddressType() == AddressType.PICKUP) {
                getBottomButtonsController().setPickupAddress(event.getAddress());
            } else if (event.getAddressType() == AddressType.DROPOFF) {
                getBottomButtonsController().setDropoffAddress(event.getAddress());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllCameraMoveListenersCalled(AllCameraMoveListenersCalledEvent event) {
        logger2.debug("CAM_LISTENER, AllCameraMoveListenersCalledEvent");
        if (canShowRideOptions() && getGoogleMapController() != null) {
            getGoogleMapController().setAddressLookup((AddressLookup) this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateLayoutInsets(0);
    }
}
