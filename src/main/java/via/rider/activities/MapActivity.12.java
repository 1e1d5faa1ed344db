/*
 * Runs the rider's map booking screen: choosing pickup and dropoff, showing a ride proposal,
 * handling deep-linked destinations, placing calls and sending feedback email. The location fields
 * (origin, destination, pickup and dropoff points and stops), `currentProposal`, `rideState` and
 * `addressType` are shared state. Methods such as `resetDropoff` and `setDeeplinkDropoff` rewrite
 * these fields and then drive the map, address, bottom-button, steps and suggestion controllers
 * from them. Heartbeat failures go first to the ride and map controllers and then to the central
 * error handler, and an auth failure stops the heartbeat. Analytics events are built from the
 * current ride and route state.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.mparticle.MParticle;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.nextrides.MyNextJourneysActivity;
import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.events.call.CallEvent;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.QuoteListener;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.LoadingDialog;
import via.rider.components.map.PassengersBubble;
import via.rider.components.ticket.TicketToggleButton;
import via.rider.config.RideStatusHolder;
import via.rider.controllers.BookingStepsController;
import via.rider.controllers.BottomButtonsController;
import via.rider.controllers.BottomSheetController;
import via.rider.controllers.LocationButtonsController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.routetask.ProposalController;
import via.rider.controllers.routetask.RouteTasksController;
import via.rider.dialog.AddressDialog;
import via.rider.dialog.BottomDialog;
import via.rider.dialog.ErrorDialog;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.entity.booking.BookingOption;
import via.rider.frontend.entity.provider.ProviderType;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.frontend.entity.ride.RideStop;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.RideRequest;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.AddressData;
import via.rider.model.AddressType;
import via.rider.model.LocationSelectionState;
import via.rider.model.ProposalDeeplink;
import via.rider.model.RideState;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RateRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.util.DeviceUtil;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtil;
import via.rider.util.ErrorHandler;
import via.rider.util.PermissionHandler;
import via.rider.util.geocoder.ResolveAddressRequest;
import via.rider.util.geocoder.provider.AddressProvider;

/**
 * Adds map booking behaviour on top of address search and acts as the route, suggestion, address
 * lookup, map bounds and activity callback for its controllers.
 */
public class MapActivity extends AddressSearchActivity
        implements RouteLoadCallback, SuggestionsFragment.FragmentListener, AddressLookup, BoundsListener, ActivityCallback {

    /**
     * Protected and static, so subclasses share this logger.
     */
    protected static final ViaLogger logger = ViaLogger.getLogger(MapActivity.class);

    protected LocationButtonsController locationButtonsController;
    protected BottomSheetController bottomSheetController;
    private AnimationDrawable loadingAnimation;
    protected ProposalController proposalController;
    protected View contentView;
    protected PickupDropoffPresenter pickupDropoffController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected BookingStepsController stepsController;
    protected View mapOverlayView;
    protected BottomButtonsController bookingController;
    protected RideProposalRepository rideProposalRepository;
    private RouteTasksController bannerController;
    private RideCounterRepository rideCounterRepository;
    protected PassengersBubble passengersBubble;
    BottomDialog bottomDialog;
    private EmailVerificationRepository emailVerificationRepository;
    private RateRepository rateRepository;
    private LastFeedbackRepository lastFeedbackRepository;
    protected LoadingDialog loadingDialog;
    private LastProposalInfoRepository lastProposalInfoRepository;
    protected LoadingDialog progressDialog;
    protected List<View> overlayViews;

    /**
     * Null until an origin is known; `showOriginAndDestination` uses a heading of 0 when it is
     * null, and `resetDropoff` only recenters the map when it is set.
     */
    @Nullable
    protected LatLng originLatLng;
    @Nullable
    protected LatLng destinationLatLng;

    /**
     * When non-empty, `resetDropoff` reuses this text as the pickup label instead of
     * reverse-geocoding `pickupLatLng`.
     */
    protected String pickupAddress;
    private AddressDialog pendingRequest;
    private TicketToggleButton ticketToggleButton;
    RideRequest rideRequest;
    protected LatLng pickupLatLng;
    private String bookingEtaHeader;
    protected LatLng dropoffLatLng;
    private boolean dropoffFromSuggestion;
    private String dialogMessage;
    private ErrorDialog boardingPassDialog;
    private String lastAddressQuery;
    protected RideStop pickupStop;
    protected RideStop dropoffStop;

    /**
     * Filled together with `lastKnownLatLng` by the `resolveDropoffPosition` callback in
     * `resetDropoff`.
     */
    private LatLng mapCenter;
    private LatLng lastKnownLatLng;

    /**
     * Used to ask for the call permission before `makeGenericCall` builds its intent.
     */
    private PermissionHandler debouncer = new PermissionHandler();

    private Optional<String> pendingAnnouncementText = Optional.empty();

    protected boolean topViewClickable = false;
    protected boolean bookingActive = false;
    protected boolean dropoffPaddingReset = false;

    /**
     * Starts at PICKUP; `onBookingResumed` shows the DROPOFF button only when this is DROPOFF, and
     * the PICKUP button for any other value.
     */
    private LocationSelectionState addressType = LocationSelectionState.PICKUP;

    private boolean dropoffEnabled = false;

    protected boolean gesturesEnabled = true;

    /**
     * "N/A" marks that no favourite was chosen, and `resetFavoriteLabels` puts it back.
     */
    private String originFavoriteLabel = "N/A";
    private String destinationFavoriteLabel = "N/A";

    protected RideProposal currentProposal = null;
    protected boolean bookingInProgress = false;
    private boolean autoHeartbeat = true;
    /**
     * Volatile, so a write in `sendImportantHeartbeat` is seen by code that reads the flag on
     * another thread.
     */
    private volatile boolean heartbeatActive = false;

    protected boolean destinationMarkerVisible = false;
    private boolean autocompleteZoomMode = false;

    /**
     * Overwritten on every `sendImportantHeartbeat` call with that call's argument.
     */
    private boolean destinationNotificationExpected = true;

    /**
     * Cleared when a deep-linked dropoff starts a new booking attempt.
     */
    protected boolean bookingRetryPending = false;

    private long lastHeartbeatTime = 0L;
    protected boolean heartbeatRunning = false;

    // Supplies the current pickup/dropoff text for geocoding requests
    private AddressProvider addressProvider = new AddressProvider() {
        @Override
        public String getAddress(AddressType type) {
            // Any type other than PICKUP or DROPOFF yields null, so no text is supplied for it.
            switch (type) {
                case PICKUP:
                    return getAddressController().getPickupAddress();
                case DROPOFF:
                    return getAddressController().getDropoffAddress();
                default:
                    return null;
            }
        }
    };

    /**
     * Passes each heartbeat error to the ride controller and the map controller, skipping either
     * one when it is null, and then to the central handler.
     */
    private class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError e) {
            if (getRideController() != null) {
                getRideController().onHeartbeatError(e);
            }
            if (getMapController() != null) {
                getMapController().onHeartbeatError(e);
            }

            // The handler reports an error by throwing. An auth error stops the heartbeat before
            // it is handed to the auth handler, so no more heartbeats are sent while it is
            // handled. Every other throwable is only logged, so nothing escapes the listener.
            try {
                ErrorHandler.handleError(MapActivity.this, e);
            } catch (AuthError ae) {
                stopHeartbeat();
                AuthErrorHandler.handleAuthError(MapActivity.this, ae);
            } catch (TException te) {
                logger.error("MapActivity.OnHeartBeatError TException: " + te.getMessage());
            } catch (Throwable t) {
                logger.error("MapActivity.OnHeartBeatError Exception: " + t.getClass().toString() + ": " + t.getMessage());
            }
        }
    }

    /**
     * Returns the screen from a route or proposal view to picking a dropoff. It clears map
     * overlays, switches the selection to DROPOFF, restores the pickup label and clears the
     * dropoff. For a user-initiated reset with a previous dropoff, it freezes gestures while that
     * position is resolved. It ends by restarting the heartbeat and refreshing booking state.
     */
    protected void resetDropoff(boolean isUserInitiated) {
        // Removes the route, walking paths, proposal markers, ETA bubbles and station markers that
        // a proposal left on the map.
        if (getMapController() != null) {
            getMapController().removeRoute();
            getMapController().removeWalkingPaths();
            getMapController().removeProposalMarkers();
            getMapController().removeEtaBubbles();
            getMapController().removeStationMarkers();
        }
        dropoffFromSuggestion = false;

        setPinsVisible(true);
        configureInfoWindow();
        logger.debug("PADDING, reset map padding in dropoff");
        dropoffPaddingReset = false;
        // Drops any extra top padding that `showOriginAndDestination` added.
        updateMapPadding(0);
        hideAllLayouts();
        bookingController.reset();

        logger.debug("BOOK_FLOW, resetDropOff, prev button type = " + getBottomButtonsController().getButtonType());

        logger.debug("BOOK_FLOW, cancel timer 3");
        proposalController.cancelTimer();

        logger.debug("1CLICK_STEP2, Show dropoff suggestions, reset dropoff");
        // When no bottom sheet controller exists yet, `setupConcessionToggle` runs before
        // `showSuggestions` uses one.
        if (bottomSheetController == null) {
            setupConcessionToggle();
        }

        // Picking a suggestion moves the camera to that point.
        bottomSheetController.showSuggestions(getMapController().getMap(), pickupStop, getMapController().getPickupMarker(), latLng -> {
            getMapController().moveCameraTo(latLng);
        });

        // Set before `refreshTopView` so the top view is drawn for the no-ride state.
        rideState = RideState.NONE;

        refreshTopView();

        getBottomButtonsController().setButtonType(BottomButtonsController.ButtonType.DROPOFF);

        locationButtonsController.update(getSelectionMode(), true, false);

        if (originLatLng != null) {
            getMapController().centerOn(originLatLng);
        }

        // The type must be DROPOFF before `setLocation` below reads `getActiveAddress()`.
        setAddressType(LocationSelectionState.DROPOFF);
        getAddressController().selectAddressType(AddressType.DROPOFF);
        // A previous dropoff point is reapplied to the active address before `clearDropoff` below
        // wipes the dropoff text.
        if (dropoffLatLng != null) {
            logger.debug("resetDropOff() latLng: " + dropoffLatLng.latitude + "," + dropoffLatLng.longitude);
            setLocation(dropoffLatLng, getActiveAddress());
        }

        resetView();

        getAddressController().clearDropoff();
        getAddressController().setSelectedIndex(0);
        getAddressController().setClickable(true);

        logger.debug("1CLICK_STEP2, Show dropoff suggestions, reset dropoff");
        bottomSheetController.showSuggestions(getMapController().getMap(), pickupStop, getMapController().getPickupMarker(), latLng -> {
            getMapController().moveCameraTo(latLng);
        });

        // Keeps the pickup label filled. It uses the cached address when there is one; otherwise
        // it reverse-geocodes the pickup point, passing whether the service area at the camera
        // counts as inside, and the result sets the pickup location.
        if (pickupLatLng != null) {
            if (!TextUtils.isEmpty(pickupAddress)) {
                getAddressController().setPickupText(pickupAddress);
            } else {
                QuoteListener pickupListener =
                        quote -> {
                            logger.debug("GEOCODER_CHECK, resetDropOff, setLocation: PU = " + quote.getName());
                            setPickupLocation(quote);
                        };
                geocodeAddress(
                        new ResolveAddressRequest(pickupLatLng, AddressType.PICKUP, isInsideServiceArea(getServiceAreaAtCamera()), pickupListener), addressProvider);
            }
        }

        setBookingSource(ProviderType.VIA);

        getMapController().setActiveAddressType(AddressType.DROPOFF);
        getMapController().refreshMarkers();

        getAddressController().setPickupState(PickupDropoffPresenter.PickupState.PICKUP_SET);

        // Only a user-initiated reset with a known previous dropoff marks the dropoff as unset,
        // disables map gestures and resolves the dropoff position, logging any mismatch between
        // the two returned points. Otherwise the steps are made visible, since 0 equals
        // `View.VISIBLE`.
        if (dropoffLatLng != null && isUserInitiated) {
            logger.debug("1CLICK_STEP2, state = resetDropoff");

            logger.debug("DROPOFF BLOCKED set dropoff state to false in resetDropOff");
            logger.debug("BOOK_FLOW, disableGestures 1");
            getAddressController().setDropoffState(PickupDropoffPresenter.DropoffState.DROPOFF_NOT_SET);

            getMapController().disableGestures();
            getMapController().resolveDropoffPosition(dropoffLatLng, (x, y) -> {
                mapCenter = x;
                lastKnownLatLng = y;
                logDropoffLatLngMismatch(x, y);
            });
        } else {
            stepsController.setStepsVisibility(0);
        }
        // Cleared last because the steps above still read `dropoffLatLng`. Clearing the deep link
        // stops it from being applied again.
        dropoffLatLng = null;
        proposalDeeplink = null;

        // restart heartbeat after selection assignment
        logger.debug("resetDropoff - calling restartHeartBeat()");
        restartHeartbeat();
        // Runs after the heartbeat restart so that booking state and map layout reflect the reset
        // selection.
        updateBookingState();
        resetMapLayout();
    }

    /**
     * Stores whether this heartbeat may produce a destination notification, marks the heartbeat
     * active and sends one heartbeat at once instead of waiting for the next cycle.
     */
    protected void sendImportantHeartbeat(boolean mightGenerateDestinationNotification) {
        destinationNotificationExpected = mightGenerateDestinationNotification;
        heartbeatActive = true;
        logger.debug("sendImportantHeartbeat sending Heartbeat");
        onSingleHeartbeat();
    }

    /**
     * Dismisses a progress dialog that is still showing before creating the new one, so the field
     * refers only to the visible dialog.
     */
    private void showProgressDialog(@NonNull String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismissDialog();
        }
        progressDialog = DialogUtils.showProgressDialog(this, message);
    }

    /**
     * Chooses the info view for a tapped marker, in priority order. The vehicle marker of an
     * accepted ride gets refreshed ride info in `contentView`. The destination marker, while
     * `destinationMarkerVisible` is set, gets `mapOverlayView`. With an accepted ride near the
     * passengers marker's position, any marker gets `passengersBubble`. Otherwise the result is
     * null.
     */
    protected View markerInfoView(Marker marker) {
        if (marker != null) {
            logger.debug("CHECK_ACCEPTED_RIDE_ISSUE: " + marker.getId());

            if (getMapController().getVehicleMarker() != null) {
                if (getMapController().getVehicleMarker() != null && marker.getId().equals(getMapController().getVehicleMarker().getId()) && getAcceptedProposalController().isRideAccepted()) {
                    updateRideInfo(getAcceptedProposalController().getAcceptedRide());
                    mapMarkerHelper.attachInfoView(marker, contentView);
                    return contentView;
                }
            }
            if (getMapController().getDestinationMarker() != null && marker.getId().equals(getMapController().getDestinationMarker().getId()) && destinationMarkerVisible) {
                mapMarkerHelper.attachInfoView(marker, mapOverlayView);
                return mapOverlayView;
            }
            if (hasAcceptedRide() && isNearPassengers(getMapController().getPassengersMarker().getPosition())) {
                mapMarkerHelper.attachInfoView(marker, passengersBubble);
                return passengersBubble;
            }
        }
        return null;
    }

    protected void setProposalLoading(boolean loading) {
        proposalController.setLoading(loading);
    }

    /**
     * Builds a feedback email from the stored credentials, the address and device info. The
     * callback hides the progress indicator and starts the email intent, and shows a long toast
     * when no app can handle it.
     */
    private void sendFeedback(String emailAddress) {
        logger.debug("Send Feedback. emailAddress = " + emailAddress);
        EmailUtil.sendFeedbackEmail(credentialsRepository.getCredentials(), emailAddress, getDeviceInfo(), intent -> {
            setProgressVisible(false);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this,
                        getString(tcl.lyon.R.string.couldnt_start_email_app),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Changes labels only when no proposal, accepted proposal or expense code flow is active. If
     * the pickup is not yet set, the origin label is reset; once it is set, the destination label
     * is reset.
     */
    @Override
    public void resetFavoriteLabels() {
        super.resetFavoriteLabels();

        if (!proposalController.isActive() && !getAcceptedProposalController().isActive() && !getExpenseCodeController().isActive()) {

            if (getAddressController().getPickupState() != PickupDropoffPresenter.PickupState.PICKUP_SET) {
                logger.debug("CHECK_MPARTICLE, reset original fav label");
                originFavoriteLabel = "N/A";
            } else {
                logger.debug("CHECK_MPARTICLE, reset destination fav label");
                destinationFavoriteLabel = "N/A";
            }
        }
    }

    /**
     * Moves one step forward or back from the current one, for example from step 2 to step 3 or
     * step 1; the allowed range is left to `setStep`. When there is no steps controller, nothing
     * happens.
     */
    public void adjustStep(boolean nextStep) {
        if (stepsController != null) {
            int currentStep = stepsController.getCurrentStep();
            if (nextStep) {
                stepsController.setStep(currentStep + 1, true, false);
            } else {
                stepsController.setStep(currentStep - 1, true, false);
            }
        }
    }

    /**
     * A null or empty number shows nothing. Confirming tracks a "success" call event and places
     * the call, and cancelling tracks "fail".
     */
    private void showCallDialog(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            DialogUtils.showConfirmDialog(this,
                    getString(tcl.lyon.R.string.generic_call_dialog_text, phoneNumber),
                    getString(tcl.lyon.R.string.call_driver_positive),
                    (di, i) -> {
                        AnalyticsTracker.getInstance().track(new CallEvent(getAnalyticsName(), "success", phoneNumber));
                        makeGenericCall(phoneNumber);
                    },
                    getString(tcl.lyon.R.string.cancel),
                    (di, i) -> {
                        logger.debug("Generic call: negative click " + phoneNumber);
                        AnalyticsTracker.getInstance().track(new CallEvent(getAnalyticsName(), "fail", phoneNumber));
                    },
                    false);
        }
    }

    /**
     * Holds the two outcomes that `confirmBookingOption` reports back, continuing or cancelling.
     */
    protected interface ActionCallbackPair {
        void onProceed();
        void onCancel();
    }

    /**
     * Suggestions are refreshed, and the bottom buttons shown, only once the address controller is
     * ready; with an accepted ride the buttons stay hidden. The proposal is shown and the button
     * type follows `addressType` in every case.
     */
    @Override
    public void onBookingResumed(boolean createRide) {
        if (getAddressController().isReady()) {
            bottomSheetController.refreshSuggestions(latLng -> {
                getMapController().moveCameraTo(latLng);
            });
            if (!hasAcceptedRide()) {
                getBottomButtonsController().setVisible(true);
            }
        }
        setProposalVisible(true);
        getBottomButtonsController().setButtonType(addressType.equals(LocationSelectionState.DROPOFF) ? BottomButtonsController.ButtonType.DROPOFF : BottomButtonsController.ButtonType.PICKUP);
    }

    /**
     * On reconnect, sends one heartbeat at once; it is flagged as possibly producing a destination
     * notification only during a ride. A failure investigation is then requested for this screen.
     */
    @Override
    protected void onInternetConnected() {
        super.onInternetConnected();
        logger.debug("RIDER_PROFILE, BOOK_FLOW, onInternetConnected()");
        logger.debug("onInternetConnected sending important hearbeat isDuringRide()=" + isDuringRide());
        sendImportantHeartbeat(isDuringRide());

        requestFailureInvestigation(new RequestFailureInvestigation(MapActivity.class, "onInternetConnected"));
    }

    /**
     * With the call permission, `ACTION_CALL` dials `tel:` plus the number directly; without it,
     * `ACTION_DIAL` only opens the dialer with the number filled in.
     */
    @SuppressLint("MissingPermission")
    private void makeGenericCall(String phoneNumber) {
        logger.debug("Generic call: making call to " + phoneNumber);
        debouncer.requestPermission(this, 4, (hasPermission) -> {
            Intent callIntent = new Intent(hasPermission ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(callIntent);
        }, PermissionHandler.CALL_PHONE_PERMISSIONS);
    }

    /**
     * Zooms to show the origin and destination and adds top padding so the origin marker and
     * bubble are not hidden. The padding depends on the heading: for headings under 90 degrees the
     * bubble height is added to the marker height. Example: marker 60 px, bubble 40 px tall and
     * 120 px wide, buttons 80 px, so offset is max(60, 80) = 80. A 30 degree heading gives 100 -
     * 80 = 20, 120 degrees gives 60 - 80 = -20, and exactly ±90 keeps 0.
     */
    public void showOriginAndDestination(LatLng destination) {
        logger.debug("CHECK_DO_ISSUE, showOriginAndDestination");
        getBottomButtonsController().setPickupDropoffButtonsClickable(false);
        autocompleteZoomMode = false;
        getMapController().setBoundsListener(this);

        int markerHeight = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(), tcl.lyon.R.drawable.marker_origin, null).getIntrinsicHeight();
        int additionalTopPadding = 0;

        // Measuring with 0 specs (UNSPECIFIED) gives the bubble's own size even before it has been
        // laid out, and the height and width below are read from that measurement.
        passengersBubble.measure(0, 0);
        int bubbleHeight = passengersBubble.getMeasuredHeight();
        int bottomButtonsHeight = getBottomButtonsHeight();
        int offset = Math.max(passengersBubble.getMeasuredWidth() / 2, bottomButtonsHeight);

        double heading;
        if (originLatLng != null && destination != null) {
            heading = SphericalUtil.computeHeading(originLatLng, destination);
        } else {
            heading = 0;
        }

        if (Math.abs(heading) < 90) {
            markerHeight += bubbleHeight;
            additionalTopPadding = markerHeight - offset;
        } else if (Math.abs(heading) > 90) {
            additionalTopPadding = markerHeight - offset;
        }

        logger.debug("AUTOCOMPLETE_ZOOM, heading = " + heading + ", additionalTopPadding = " + additionalTopPadding + ", offset = " + offset);
        updateMapPadding(additionalTopPadding);
        stepsController.setStepsVisibility(View.GONE);

        stepsController.setHeaderVisibility(View.GONE);
        getMapController().showDropoffMarker(destination);
        getAddressController().setExpanded(true);

        showRideLayout();

        // The pickup selection is cleared whether the zoom animation finishes or is cancelled.
        getMapController().zoomToRoute(originLatLng, destination, offset, new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                logger.debug("CHECK_DO_ISSUE, onOriginAndDestinationAnimationEnd cancel");
                clearPickupSelection();
            }

            @Override
            public void onFinish() {
                logger.debug("CHECK_DO_ISSUE, onOriginAndDestinationAnimationEnd finish");
                clearPickupSelection();
            }
        });
    }

    /**
     * Logs a dropoff mismatch event with an A/B delay value (300 when no variant is set) and shows
     * the alert flag as true only when a destination address was given.
     */
    private void logMismatchProposal(String destinationAddress) {
        int delayResetDropoffAnim = new ABTestingRepository(ViaRiderApplication.getInstance()).getABIntegerVariable("delay_reset_dropoff_anim", 300);
        AnalyticsLogger.logCustomProperty("set_dropoff_latlng_mismatch_proposal", MParticle.EventType.Other, new HashMap<String, String>() {
            {
                put("show_mismatch_alert", String.valueOf(destinationAddress != null));
                put("destination_address", destinationAddress);
                put("lp_delay_reset_dropoff_anim", String.valueOf(delayResetDropoffAnim));
            }
        });
    }

    @Override
    public void onStateChanged(boolean isExpanded) {
        super.onStateChanged(isExpanded);
        // Runs after the superclass handling, so the map overlay is hidden on every state change.
        hideMapOverlay();
    }

    /**
     * Opens the favourite picker with request code 5, passing action 1, the address type, the
     * current location and a flag saying it was opened from suggestions, with a slide-up
     * animation.
     */
    private void openFavoritePicker(int favoriteAddressType) {
        Intent intent = new Intent(this, FavoritePickupDropoffActivity.class);
        intent.putExtra("extra.favorite.action", 1);
        intent.putExtra("extra.favorite.address.type", favoriteAddressType);
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", getCurrentLocation().getLat());
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", getCurrentLocation().getLng());
        intent.putExtra("extra.start.from.suggestions.bar", true);
        startActivityForResultWithAnimation(intent, 5, tcl.lyon.R.anim.start_activity_slide_up, tcl.lyon.R.anim.activity_hold);
    }

    /**
     * Takes the deep link out of the intent and removes the extra, so handling the same intent
     * again does not reapply it. When the extra is absent, the stored `proposalDeeplink` is
     * returned, which may be null.
     */
    private ProposalDeeplink getDeeplinkFromIntent(Intent intent) {
        if (intent != null && intent.hasExtra("proposal_deeplink_extra")) {
            proposalDeeplink = intent.getParcelableExtra("proposal_deeplink_extra");
            intent.removeExtra("proposal_deeplink_extra");
        }
        return proposalDeeplink;
    }

    /**
     * On proceed, the booking progress is always dismissed. When offline, a no-connection dialog
     * is shown and `bookingInProgress` is left unchanged; when online, the flag is cleared. On
     * cancel, the accepted proposal is cancelled with no argument.
     */
    private void handlePostBookOption(@NonNull BookingOption option) {
        confirmBookingOption(option, "post_book", new ActionCallbackPair() {
            @Override
            public void onProceed() {
                dismissBookingProgress();
                if (!ConnectivityUtils.isConnected(MapActivity.this)) {
                    DialogUtils.showNoConnectionDialog(MapActivity.this);
                    return;
                }
                bookingInProgress = false;
            }

            @Override
            public void onCancel() {
                onCancelAcceptedProposal(null);
            }
        }, true);
    }

    protected void updateProposalView(String originAddress, String destinationAddress) {
        // Computed before binding and passed to `bind` together with the current proposal, stops,
        // offset and points; the map is attached only when a map controller exists.
        boolean hasProposal = proposalController != null && proposalController.getProposal() != null;
        // With more than one display, the top offset replaces the status bar height
        int topOffset = DeviceUtil.getDisplayCount() > 1 ? getTopOffset() : ActivityUtil.getStatusBarHeight(this);
        logger.debug("ADDRESS_ISSUES, origin = " + originAddress + ", destinationAddress = " + destinationAddress);
        proposalController.bind(currentProposal, originAddress, destinationAddress, pickupStop, dropoffStop, hasProposal, topOffset, originLatLng, dropoffLatLng);
        if (getMapController() != null) {
            proposalController.setMap(getMapController().getMap());
        }
    }

    /**
     * Applies a deep-linked dropoff. Earlier booking state (retry flag, dropoff stop, proposal) is
     * cleared, and the point is set as both dropoff and destination. After reverse geocoding and
     * adding the dropoff marker, it either requests the ride or asks for a proposal.
     */
    private void setDeeplinkDropoff(@NonNull ProposalDeeplink deeplink) {
        bookingRetryPending = false;
        getAddressController().setSelectedIndex(0);
        getAddressController().setClickable(true);
        dropoffStop = null;
        currentProposal = null;

        dropoffLatLng = deeplink.getLatLng();
        destinationLatLng = deeplink.getLatLng();
        logger.debug("setDeeplinkDropoff() mAddressType=DROPOFF latLng: " + dropoffLatLng);
        getAddressController().selectAddressType(AddressType.DROPOFF);

        QuoteListener dropoffListener = new QuoteListener() {
            @Override
            public void onQuote(AddressData quote) {
                setDropOffAddress(quote);
                getMapController().showDropoffMarker(dropoffLatLng);
                // The text and booking steps run in the callback, after the marker has been added.
                // A preferred deep link address wins; otherwise the geocoded name is used, falling
                // back to the deep link address when the name is empty.
                getMapController().addDropoffMarker(dropoffLatLng, "", false, 0, () -> {
                    if (deeplink.isAddressPreferred()) {
                        getAddressController().setDropoffText(deeplink.getAddress());
                    } else {
                        getAddressController().setDropoffText(!TextUtils.isEmpty(quote.getName()) ? quote.getName() : deeplink.getAddress());
                    }
                    proposalDeeplink = deeplink;
                    logEvent("Request ride", null);

                    // An existing proposal is booked directly. Without one, a new proposal is
                    // requested, unless on-demand booking is blocked, in which case a dialog is
                    // shown instead.
                    if (proposalController != null && proposalController.getProposal() != null) {
                        requestRide(false);
                    } else {
                        if (rideConfig.shouldBlockOnDemandBooking()) {
                            showOnDemandBlockedDialog();
                        } else {
                            requestProposal("setDeeplinkDropoff");
                        }
                    }
                });
            }
        };
        geocodeAddress(new ResolveAddressRequest(dropoffLatLng, AddressType.DROPOFF, false, dropoffListener), addressProvider);
    }

    /**
     * On the pickup step, the point becomes the pickup and dropoff suggestions open. On the
     * dropoff step, the point becomes the dropoff only if a pickup marker exists at a different
     * position, using the address as all three `AddressData` fields. In every other case, the
     * buttons and top view are made clickable again.
     */
    @SuppressLint("CheckResult")
    private void setPickupOrDropoff(LatLng latLng, String address) {
        if (stepsController.isPickupStep()) {
            setLocation(latLng, LocationSelectionState.PICKUP);
            logger.debug("1CLICK_STEP2, setPickupDropoff pickup");
            showDropoffSuggestions();
            logger.debug("BOOK_FLOW, Enable top view clicks 10");
            enableTopViewClicks();
        } else if (getMapController().getPickupMarker() != null && !getMapController().getPickupMarker().getPosition().equals(latLng) && stepsController.isDropoffStep()) {
            setLocation(latLng, LocationSelectionState.DROPOFF);
            logger.debug("1CLICK_STEP2, setPickupDropoff dropoff");
            setDestination(new AddressData(address, address, address));
        } else {
            logger.debug("BOOK_FLOW, setPickupDropoff, setPickupDropoffButtonsClickable = true");
            getBottomButtonsController().setPickupDropoffButtonsClickable(true);
            logger.debug("BOOK_FLOW, Enable top view clicks 11");
            enableTopViewClicks();
        }
    }

    /**
     * Opens upcoming journeys only when the announcement returns `TRUE`; false or null does
     * nothing. The proposal flag is true only when a proposal is active and no date was given, the
     * date is passed as epoch millis when present, and request code 12 is used.
     */
    public void openNextJourneys(View view, Date setDate, String origin) {
        showAnnouncementDialog(announcementAccepted -> {
            if (Boolean.TRUE.equals(announcementAccepted)) {
                Intent intent = new Intent(this, MyNextJourneysActivity.class);
                intent.putExtra("via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA", proposalController.isActive() && setDate == null);
                if (setDate != null) {
                    intent.putExtra("via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA", setDate.getTime());
                }
                intent.putExtra("via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA", origin);
                startActivityForResultSafely(intent, 12);
            }
        }, view);
    }

    protected void setBookingSource(ProviderType providerType) {
        applyBookingSource(providerType);
    }

    /**
     * Adds ride id and status only when they are known, and the two route flags only when a marker
     * controller exists. For example, with no ride yet and no status, only `is_route_shown` and
     * `is_route_tasks_shown` are logged.
     */
    private void logRideEvent(String eventName) {
        Map<String, String> eventMap = new HashMap<>();
        if (rideInfo.getRideId().isPresent()) {
            eventMap.put("ride_id", String.valueOf(rideInfo.getRideId().orElse(null)));
        }
        if (RideStatusHolder.getInstance().getRideStatus() != null) {
            eventMap.put("ride_status", RideStatusHolder.getInstance().getRideStatus().name());
        }
        if (getMapMarkerController() != null) {
            eventMap.put("is_route_shown", getMapMarkerController().isRouteShown() ? "yes" : "no");
            eventMap.put("is_route_tasks_shown", !bannerController.isRouteTasksShown() ? "no" : "yes");
        }
        AnalyticsLogger.logCustomProperty(eventName, MParticle.EventType.Transaction, eventMap);
    }
}
