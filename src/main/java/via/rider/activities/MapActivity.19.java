/*
 * Runs the rider's map booking screen: choosing pickup and dropoff areas, logging booking
 * analytics to MParticle, and reacting to periodic heartbeat responses about the current ride.
 * HeartbeatResponseListener passes each response to onHeartbeatReceived and then
 * handleHeartbeatResponse, along with wasRideStatusChanged. The accepted and boarded handlers then
 * update the screen and pick a new heartbeat interval through updateHeartbeatDelay, which restarts
 * the heartbeat only when the interval really changes. Coordinates, proposalId and several booking
 * flags are shared across these paths. resetPickupState returns the screen to its starting
 * pickup-selection state.
 */
package via.rider.activities;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.walking.route.WalkingRouteService;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.BannerView;
import via.rider.components.ButtonLabels;
import via.rider.components.support.TripSupportButton;
import via.rider.config.DurationTracker;
import via.rider.config.RideFlags;
import via.rider.config.RideStatusHolder;
import via.rider.controllers.AddressController;
import via.rider.controllers.BookingController;
import via.rider.controllers.PickupDropoffController;
import via.rider.controllers.PickupPinController;
import via.rider.controllers.ProposalStateController;
import via.rider.controllers.RideOptionsController;
import via.rider.controllers.routetask.ProposalController;
import via.rider.dialog.AlertDialog;
import via.rider.dialog.BottomDialog;
import via.rider.dialog.ErrorDialog;
import via.rider.dialog.PromptDialog;
import via.rider.eventbus.event.ProposalStatus;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.booking.location.ActiveProposal;
import via.rider.frontend.booking.location.Coordinates;
import via.rider.frontend.booking.location.LocationPoint;
import via.rider.frontend.booking.location.PaymentMethodMap;
import via.rider.frontend.booking.location.RideLocation;
import via.rider.frontend.booking.location.WalkingRouteRequest;
import via.rider.frontend.booking.ride.CurrentRideDetails;
import via.rider.frontend.booking.ride.InRideSettings;
import via.rider.frontend.booking.ride.PendingProposal;
import via.rider.frontend.booking.ride.RideInfo;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.RideRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.Optional;
import via.rider.model.AddressData;
import via.rider.model.AddressType;
import via.rider.model.LocationSelectionState;
import via.rider.model.LocationSelectionTracker;
import via.rider.model.ProposalDeeplink;
import via.rider.model.RideState;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.util.AnalyticsUtils;
import via.rider.util.BookingFlowUtils;
import via.rider.util.DateTimeHelper;
import via.rider.util.DialogUtils;
import via.rider.util.ErrorHandler;
import via.rider.util.PermissionHandler;
import via.rider.util.address.lookup.AddressRequest;

/**
 * Uses members it inherits from its superclass chain, such as rideFeedbackDialog,
 * proposalDeeplink, rideSupplier, rideState and riderConfig, together with the fields declared
 * here.
 */
public class MapActivity extends AddressSearchActivity implements RouteLoadCallback, SuggestionsFragment.FragmentListener, AddressLookup, BoundsListener, ActivityCallback {
    /**
     * Static, so the inner listener classes reach it as MapActivity.logger.
     */
    protected static final ViaLogger logger = ViaLogger.getLogger(MapActivity.class);

    protected PickupPinController pickupPinController;
    protected BookingController bottomSheetController;
    protected ProposalStateController proposalController;
    protected AddressController addressController;
    protected TextView etaTextView;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected RideOptionsController rideOptionsController;
    protected PickupDropoffController bookingController;
    private TextView dropoffEtaText;
    private ProposalController bannerController;
    BottomDialog bottomDialog;
    private EmailVerificationRepository emailVerificationRepository;
    private AppsFlyerEventsRepository appsFlyerEventsRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    protected PromptDialog drawerPanel;
    private BannerView bannerView;
    @Nullable
    protected LatLng originLatLng;
    @Nullable
    protected LatLng destinationLatLng;
    private TripSupportButton tripSupportButton;
    protected String destinationAddress;
    protected String destinationForProposal;
    /**
     * Sent as proposal_id in the BookRide event. The accepted and boarded transitions set it to
     * null, so a later event logs the string "null".
     */
    protected Long proposalId;
    RideRequest pendingRequest;
    protected LatLng pickupLatLng;
    private String dropoffName;
    /**
     * Set to false only in resetPickupState.
     */
    private boolean autoZoomPending;
    protected LatLng dropoffLatLng;
    /**
     * Set to true when a dropoff is applied from a selected zone, and cleared when pickup is
     * reset.
     */
    private boolean dropoffFromSuggestion;
    /**
     * Created lazily by updateBoardingPass and set back to null when a heartbeat carries no
     * boarding pass, so the next pass is treated as a first showing.
     */
    private ErrorDialog boardingPassDialog;
    private AlertDialog alertDialog;
    protected PendingProposal pendingProposal;
    private WalkingRouteService heartbeatController;
    private LocationCallback locationCallback;
    /**
     * Compared with the last heartbeat time. Accepted-ride requests stay disabled until a
     * heartbeat newer than this value arrives.
     */
    private long lastRequestTime;
    private PermissionHandler debouncer = new PermissionHandler();
    private Optional<Announcement> announcement = Optional.empty();
    private Optional<String> pendingAnnouncementText = Optional.empty();
    protected boolean topViewClickable = false;
    protected boolean bookingActive = false;
    protected boolean dropoffPaddingReset = false;
    public boolean isMapEnabled = true;
    /**
     * Recomputed on every logEvent call that has both coordinates. It holds the label of the last
     * classification.
     */
    private String requestType = "Other";
    /**
     * Sent as-is in analytics. Both favorite labels go back to "N/A" when pickup is reset.
     */
    private String originFavoriteLabel = "N/A";
    private String destinationFavoriteLabel = "N/A";
    protected boolean bookingPending = false;
    protected boolean bookingInProgress = false;
    protected boolean bookingRequested = false;
    /**
     * Heartbeat period in milliseconds, starting at 30000 (30 s). Changed only through
     * updateHeartbeatDelay. The accepted and boarded handlers set it to 10000 until the ride
     * counts as started.
     */
    protected int heartbeatIntervalMs = 30000;
    /**
     * Set from the dropoff ETA in the boarded handler. While it is true, the drawer stays
     * disabled.
     */
    protected boolean destinationMarkerVisible = false;
    private boolean pendingRideUpdate = false;
    private boolean isRideStatusUpdated = false;
    protected LocationSelectionTracker bookingState = new LocationSelectionTracker();
    protected boolean batteryModePromptShown = false;
    protected boolean bookingRetryPending = false;
    protected boolean isDropoffCheckPending = false;

    /**
     * When set, the next accepted-ride heartbeat response is skipped.
     */
    boolean isDriverSearchCancelled = false;
    /**
     * Set to true when an accepted response is skipped because isDriverSearchCancelled was set. A
     * later accepted response with no status change then still runs the accepted-screen update
     * once and clears this flag.
     */
    public boolean cancelDialogShown = false;
    /**
     * Passed with every heartbeat response. Gates the one-time screen transitions in the accepted
     * and boarded handlers.
     */
    private boolean wasRideStatusChanged = false;
    private boolean isDropoffBlocked = false;
    /**
     * Gives the address text for a type from the address controller. Any type other than PICKUP or
     * DROPOFF yields null.
     */
    private AddressRequest addressRequest = new AddressRequest() {
        @Override
        public String getAddress(AddressType type) {
            switch (type) {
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
     * Rethrows the error so the catch clauses can dispatch on its runtime type. AuthError is
     * caught first so authentication failures go to AuthErrorHandler and not to the generic error
     * dialog.
     */
    private class RideFeedbackErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handle(MapActivity.this, authError);
            } catch (APIError apiError) {
                // When the error dialog is dismissed, a feedback dialog that is still open is
                // reset, leaving it usable after the failed submission.
                MapActivity.this.showErrorDialog(apiError, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (MapActivity.this.rideFeedbackDialog != null && MapActivity.this.rideFeedbackDialog.isShowing()) {
                            MapActivity.this.rideFeedbackDialog.resetState();
                        }
                    }
                });
            }
        }
    }

    /**
     * Closes the feedback dialog, unless the activity is finishing. With non-empty feedback text
     * it shows that text and calls onRequestFailure once the alert is clicked. With no text it
     * calls onRequestFailure at once. Each path uses a different investigation tag.
     */
    private class RideFeedbackResponseListener implements ResponseListener<RideFeedbackDetailsResponse> {
        @Override
        public void onResponse(RideFeedbackDetailsResponse response) {
            if (!MapActivity.this.isFinishing() && MapActivity.this.rideFeedbackDialog != null && MapActivity.this.rideFeedbackDialog.isShowing()) {
                MapActivity.this.rideFeedbackDialog.dismiss();
            }
            if (response.getFeedbackText() != null && !TextUtils.isEmpty(response.getFeedbackText())) {
                DialogUtils.showAlertDialog(MapActivity.this, response.getFeedbackText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MapActivity.this.onRequestFailure(new RequestFailureInvestigation(getClass(),
                                "OnRideFeedbackDetailsResponse::showAlertDialog"));
                    }
                });
            } else {
                MapActivity.this.onRequestFailure(new RequestFailureInvestigation(RideFeedbackResponseListener.class, "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    /**
     * Tells the ride status and map controllers about the error first, so their state is updated
     * even if ErrorHandler throws. handleError reports failures by throwing. An AuthError stops
     * the heartbeat before auth handling so polling does not continue, and anything else is only
     * logged and never propagated.
     */
    private class HeartbeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            if (MapActivity.this.getRideStatusController() != null) {
                MapActivity.this.getRideStatusController().onHeartbeatError(error);
            }
            if (MapActivity.this.getMapController() != null) {
                MapActivity.this.getMapController().onHeartbeatError(error);
            }
            try {
                ErrorHandler.handleError(MapActivity.this, error);
            } catch (AuthError authError) {
                MapActivity.this.stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, authError);
            } catch (TException e) {
                MapActivity.logger.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
            } catch (Throwable e) {
                MapActivity.logger.error("MapActivity.OnHeartBeatError Exception: " + e.getClass().toString() + ": "
                        + e.getMessage());
            }
        }
    }

    /**
     * The flag is read at response time, so the handlers see the status-change state current when
     * this response arrives.
     */
    private class HeartbeatResponseListener implements ResponseListener<HeartbeatResponse> {
        @Override
        public void onResponse(HeartbeatResponse response) {
            MapActivity.this.onHeartbeatReceived(response);
            MapActivity activity = MapActivity.this;
            activity.handleHeartbeatResponse(response, activity.wasRideStatusChanged);
        }
    }

    /**
     * A non-null resultCode is the cancelled case. Search restarts when there is no proposal or a
     * dropoff check is pending, otherwise the existing proposal is shown again. A null resultCode
     * shows the payment error dialog. Proposal clicks are re-enabled on every path.
     */
    private void onBraintreeNonceResult(@Nullable Throwable error, @Nullable Integer resultCode) {
        bookingInProgress = true;
        hideProgressLayout();
        bookingRetryPending = false;

        if (resultCode != null) {
            logger.error("Braintree: nonce was cancelled");
            if (!proposalController.hasProposal()) {
                onSearchButtonClicked();
            } else {
                if (isDropoffCheckPending) {
                    onSearchButtonClicked();
                } else {
                    getBottomButtonsController().showProposal(proposalController.getProposal());
                }
            }
        } else {
            logger.error("Unable to generate nonce");
            showGpayErrorDialog();
        }
        enableProposalClicks(true);
    }

    /**
     * Logs a booking event with the trip details to MParticle.
     */
    protected void logEvent(String logEventProperty, Map<String, String> additionalData) {
        // LinkedHashMap keeps insertion order, so the debug log lists keys in the order they were
        // added. additionalData is merged last, so its entries replace same-named keys.
        Map<String, String> eventInfo = new LinkedHashMap<>();
        // If either pickup or dropoff is missing, nothing is logged at all, because the whole body
        // sits inside this check.
        if (pickupLatLng != null && dropoffLatLng != null) {
            eventInfo.put("origin_lat", String.valueOf(pickupLatLng.latitude));
            eventInfo.put("origin_long", String.valueOf(pickupLatLng.longitude));
            eventInfo.put("destination_lat", String.valueOf(dropoffLatLng.latitude));
            eventInfo.put("destination_long", String.valueOf(dropoffLatLng.longitude));
            eventInfo.put("n_passengers", String.valueOf(rideOptionsController.getPassengerCount()));
            eventInfo.put("city_id", String.valueOf(getCityId()));
            // Holds "true" or "false". The three quote fields follow only for deeplink-generated
            // proposals.
            eventInfo.put("is_generated_by_deeplink", String.valueOf(proposalDeeplink != null));
            if (proposalDeeplink != null) {
                eventInfo.put("referrer", proposalDeeplink.getReferrer());
                eventInfo.put("quote_price_in_cents", String.valueOf(proposalDeeplink.getQuotePriceInCents()));
                eventInfo.put("quote_eta_in_minutes", String.valueOf(proposalDeeplink.getQuoteEtaInMinutes()));
            }
            if (rideSupplier != null) {
                eventInfo.put("ride_supplier", rideSupplier.toString());
            }

            // Get pickup airport
            PaymentMethodMap pickupLocationInfo = getPickupMap(pickupLatLng);

            // Get dropoff airport
            PaymentMethodMap dropoffLocationInfo = getPickupMap(dropoffLatLng);


            // Checks run in order, so a trip whose pickup and dropoff both have manual whitelist
            // selection is labelled "From airport". Otherwise, if the dropoff lies inside the
            // pickup area's polygon (tested with geodesic false, so edges are straight lines in
            // projection), the trip is "In city". A trip with no pickup map ends as "Other".
            if (pickupLocationInfo != null && pickupLocationInfo.isManualWhitelistSelection()) {
                requestType = "From airport";
            } else if (dropoffLocationInfo != null && dropoffLocationInfo.isManualWhitelistSelection()) {
                requestType = "To airport";
            } else if (pickupLocationInfo != null && PolyUtil.containsLocation(dropoffLatLng, pickupLocationInfo.getGoogleTypLatLngList(), false)) {
                requestType = "In city";
            } else {
                requestType = "Other";
            }

            if (requestType != null) {
                eventInfo.put("request_type", requestType);
            } else {
                eventInfo.put("request_type", "N/A");
            }

            eventInfo.put("origin_favorite_label", originFavoriteLabel);
            eventInfo.put("destination_favorite_label", destinationFavoriteLabel);

            // Credit is added only when an account is loaded.
            AccountResponse accountResponse = ViaRiderApplication.getInstance().getAccountManager().getAccount();
            if (accountResponse != null) {
                eventInfo.put("credit_remaining", String.valueOf(accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit()));
            }

            // Only the BookRide event gets booking timing and proposal fields.
            if ("BookRide".equals(logEventProperty)) {

                // Add Timer event information
                String bookRideTime = DurationTracker.getInstance().getFormattedDuration("BookRide");
                // A null duration leaves the key out.
                if (bookRideTime != null) {
                    eventInfo.put("time to book a ride", bookRideTime);
                }

                // Add Book Ride information
                eventInfo.put("proposal_id", String.valueOf(proposalId));
                if (pendingProposal != null) {
                    // Any other non-null PendingProposal value adds no proposal_type key.
                    if (pendingProposal == PendingProposal.IMMEDIATE) {
                        eventInfo.put("proposal_type", "immediate");
                    } else if (pendingProposal == PendingProposal.PENDING) {
                        eventInfo.put("proposal_type", "pending");
                    }
                }

                logger.debug("BOOK_EVENT, id = " + proposalId + "; type = " + pendingProposal + "; time = " + DurationTracker.getInstance().getDuration("BookRide"));
            }

            logger.debug("CHECK_MPARTICLE, property = " + logEventProperty + "; eventInfo = " + eventInfo);

            if (additionalData != null && !additionalData.isEmpty()) {
                eventInfo.putAll(additionalData);
            }

            // Sent as a Transaction-type event whose property name is the logEventProperty
            // argument.
            AnalyticsLogger.logCustomProperty(logEventProperty, MParticle.EventType.Transaction, eventInfo);
        }
    }



    /**
     * Picks a zone for pickup or dropoff from the area under the pin, or under the camera target
     * when there is no pin marker. More than one zone opens a selection dialog, and exactly one is
     * applied directly. disableClicks stays true only when nothing was shown or applied, and then
     * top-view clicks are re-enabled and progress hidden so the screen is not left locked.
     */
    protected void showLocationChoices(ActiveProposal type, List<RideInfo> zones) {
        boolean disableClicks = true;
        LatLng userInitiatedLocation = getMapController().getCameraTarget();

        if (getMapController() != null && getMapController().getPinMarker() != null) {
            userInitiatedLocation = getMapController().getPinMarker().getPosition();
        }

        PaymentMethodMap originMap = getPickupMap(userInitiatedLocation);

        logger.debug("1CLICK_STEP2, Try to set " + type.name() + ", openManualSelectionDialog");

        // A finishing activity, empty or null zones, or an unknown area all end on the re-enable
        // path below.
        if (isFinishing() || zones == null || zones.isEmpty() || originMap == null) {
            logger.debug("BOOK_FLOW, Enable top view clicks 16");
        } else if (zones.size() > 1) {
            drawerPanel = PromptDialog.create(this, zones, type,
                    originMap, new PromptDialog.SelectionListener() {
                        @Override
                        public void onClose() {
                            // Closing without a choice returns a pickup selection to the ride
                            // layout but cancels the booking for a dropoff selection.
                            enableTopViewClicks();

                            switch (type) {
                                case PICKUP:
                                    showRideLayout();
                                    break;
                                case DROPOFF:
                                    cancelBooking();
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onSelected(RideInfo zone, ActiveProposal type) {
                            // A zone without coordinates is ignored, and the dialog callback then
                            // does nothing.
                            if (zone != null && zone.getLatlng() != null) {
                                switch (type) {
                                    case PICKUP:
                                        applyPickup(zone, originMap);
                                        break;
                                    case DROPOFF:
                                        setManualDropoff(zone, originMap);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
            );
            drawerPanel.setCanceledOnTouchOutside(true);
            // Stops the dialog from being shown over an activity that has started finishing.
            if (!isFinishing()) {
                drawerPanel.show();
            }
            disableClicks = false;


        } else if (zones.size() == 1) {

            // A single zone is applied without asking. A zone without coordinates is skipped
            // silently, yet clicks are not re-enabled here.
            RideInfo zone = zones.get(0);
            if (zone != null && zone.getLatlng() != null) {
                if (type.equals(ActiveProposal.PICKUP)) {
                    applyPickup(zone, originMap);
                } else {
                    setManualDropoff(zone, originMap);
                }
            }

            disableClicks = false;

        } else {
            logger.debug("BOOK_FLOW, Enable top view clicks 22");
        }

        if (disableClicks) {
            enableTopViewClicks();
            hideProgressLayout();
        }
    }

    /**
     * Both dropoffLatLng and destinationLatLng get the zone's point, so the dropoff and the final
     * destination match. The proposal destination is just the area label, while the displayed
     * address joins both labels: area "A" with zone "B" shows "A, B". The dropoff is then set with
     * an empty AddressData.
     */
    private void setManualDropoff(RideInfo allowedLatLng, PaymentMethodMap originMap) {
        dropoffLatLng = new LatLng(allowedLatLng.getLatlng().getLat(), allowedLatLng.getLatlng().getLng());
        destinationLatLng = new LatLng(allowedLatLng.getLatlng().getLat(), allowedLatLng.getLatlng().getLng());
        destinationForProposal = originMap.getLabel();
        destinationAddress = originMap.getLabel() + ", " + allowedLatLng.getLabel();
        logger.debug("GEOCODER_CHECK, mDestinationAddress = " + destinationAddress);
        getAddressController().setAddressText(destinationAddress);
        dropoffFromSuggestion = true;

        attachLocationSource().setSelectedType(AddressType.DROPOFF);
        setDropOffAddress(true, new AddressData(), "setDropoffFromManualSelection");
    }


    /**
     * Clears route, markers, addresses, ride options and booking flags, and puts every controller
     * back into pickup mode. keepDest=false also resets the proposal and the button label.
     * updateMapCamera decides whether the camera moves. It ends by restarting the heartbeat and
     * re-enabling map interaction.
     */
    public void resetPickupState(boolean keepDest, boolean updateMapCamera) {

        BookingFlowUtils.reset();

        autoZoomPending = false;
        dropoffFromSuggestion = false;

        if (getMapController() != null) {
            getMapController().clearRoute();
        }

        resetBookingViews();

        bookingController.reset();

        clearDestinationAddress();

        setPickupMode(true);

        getBottomButtonsController().setPinVisible(true);
        getBottomButtonsController().setButtonType(PickupDropoffController.ButtonType.PICKUP);
        pickupPinController.updatePinState(isEditingPickup(), true, false);
        logger.debug("BOOK_FLOW, PICKUP_SET");

        logger.debug("PADDING, reset map padding in pickup");
        updateMapPadding(0);

        configureInfoWindow();

        removeVanMarkers();
        // Pickup selection is recorded as starting now from the map pin.
        bookingState.setSelectionTime(System.currentTimeMillis());
        bookingState.setSelectionSource("map pin");
        destinationFavoriteLabel = "N/A";

        logger.debug("BOOK_FLOW, cancel timer 2");
        proposalController.cancelTimer();

        // The proposal timer is cancelled just above, before the ride state goes back to NONE.
        rideState = RideState.NONE;
        resetRideLayout();

        if (getMapController() != null) {
            getMapController().clearMarkers();
            setSelectionState(LocationSelectionState.PICKUP);
            refreshPendingState();
            getMapController().setSelectionType(AddressType.PICKUP);
            getMapController().resetCamera();
        }

        getAddressController().clearAddresses();
        getBottomButtonsController().setButtonType(PickupDropoffController.ButtonType.PICKUP);
        getBottomButtonsController().setButtonsEnabled(true);
        getAddressController().setAddressType(AddressType.PICKUP);
        getAddressController().setTitle(tcl.lyon.R.string.set_pickup_location_title);
        getAddressController().setSubtitleVisibility(View.GONE);
        getAddressController().setAddressText("");

        // The map is marked disabled here, and enableMapInteraction and updateMapState at the end
        // of the method bring it back.
        isMapEnabled = false;
        logger.debug("1CLICK_STEP2, Hide dropoff suggestions list: Reset pickup");
        bottomSheetController.hideDropoffSuggestions();

        rideOptionsController.setPassengersVisibility(View.GONE);
        rideOptionsController.setPaymentVisibility(View.GONE);
        rideOptionsController.setRideOptionsVisibility(0);
        rideOptionsController.setDetailsVisibility(0);

        getAddressController().setPickupState(AddressController.PickupState.PICKUP_NOT_SET);

        originFavoriteLabel = "N/A";
        updateMapPadding(0);
        // The camera moves to the old origin at zoom 17 before setOriginLatLng(null) clears it.
        // With no origin, the stored origin address is cleared and the camera centres on the
        // device location instead.
        if (originLatLng != null) {

            if (updateMapCamera) {
                animateCamera(originLatLng, true, 17);
            }
            setOriginLatLng((LatLng) null, "resetPickup");
        } else {
            clearOriginAddress();
            if (updateMapCamera) {
                centerOnCurrentLocation(true, 17);
            }
        }

        if (!keepDest) {
            proposalController.resetProposal();
            if (getBottomButtonsController() != null) {
                getBottomButtonsController().setButtonText(getString(ButtonLabels.Label.VIA_PROPOSAL.getTextRes()));
            }
        }

        logger.debug("BOOK_FLOW, Enable top view clicks 24");
        enableTopViewClicks();

        // Dropping the deeplink means later booking events log is_generated_by_deeplink as
        // "false".
        proposalDeeplink = null;
        logger.debug("resetPickup - calling restartHeartBeat()");
        restartHeartBeat();
        enableMapInteraction();
        updateMapState();

    }


    /**
     * Build LocationPoint object from LatLng object
     */
    protected LocationPoint buildLocationPoint(@NonNull LatLng location, String address, boolean isEta) {
        if (location != null) {
            Coordinates coordinates = new Coordinates(Double.valueOf(location.latitude), Double.valueOf(location.longitude));
            return new LocationPoint(coordinates, null, address, isEta);
        } else {
            return null;
        }
    }

    /**
     * Restarts the heartbeat only when the value changes. Going from 30000 to 10000 restarts it,
     * and a second call with 10000 only logs.
     */
    private void updateHeartbeatDelay(int newHeartbeatDelay, String changeReason) {
        logger.debug("changeHeartBeatDelay() newHeartbeatDelay=" + newHeartbeatDelay + " changeReason=" + changeReason);
        if (heartbeatIntervalMs != newHeartbeatDelay) {
            heartbeatIntervalMs = newHeartbeatDelay;
            restartHeartBeat();
        }
    }

    /**
     * Updates the boarding pass dialog based on the provided heartbeat response and ride details.
     * If the boarding pass dialog does not exist, a new instance of {@link ErrorDialog} is created.
     * The method also displays the boarding pass dialog if specified by the heartbeat response.
     *
     * @param info - The heartbeat response containing boarding pass information.
     * @param currentRideDetails - The current ride details.
     */
    private void updateBoardingPass(HeartbeatResponse info, CurrentRideDetails currentRideDetails) {
        if (info.getBoardingPass() != null) {
            // firstTime allows a popup from a dialog created just now even though it has not been
            // marked shown.
            boolean firstTime = false;
            if (boardingPassDialog == null) {
                boardingPassDialog = new ErrorDialog(this);
                firstTime = true;
            }

            // Without ride info the pass is not attached to the dialog, but the popup below may
            // still be shown.
            if (currentRideDetails.getRideInfo() != null) {
                boardingPassDialog.setBoardingPass(info.getBoardingPass(), currentRideDetails.getRideInfo().getVanInfo());
            }

            // A null popUpDisplay counts as no popup. setShown(true) makes later heartbeats with
            // the same pass skip the popup while this dialog instance lives.
            if (info.getBoardingPass().popUpDisplay() != null && info.getBoardingPass().popUpDisplay()
                    && (firstTime || !boardingPassDialog.isShown())) {
                boardingPassDialog.setShown(true);
                boardingPassDialog.show(true);
            }
        } else {
            // Dropping the dialog here means a later pass creates a new one and pops up again.
            boardingPassDialog = null;
        }
    }

    /**
     * Handles the logic when a ride is accepted
     */
    private void handleAcceptedProposal(CurrentRideDetails currentRide, RideSupplier supplier, boolean isBlockedDropoff, boolean isProposal) {
        // Sets request availability, runs the one-time accepted-screen update when due, sets the
        // heartbeat interval, then forwards to onRideAccepted unless this response is being
        // skipped.
        logger.debug("HB_RIDE_STATUS, onRideStatusAccepted, mWasRideStatusChanged = " + wasRideStatusChanged);

        long heartbeatTime = RideStatusHolder.getInstance().getLastHeartbeatTime();

        logger.debug("PassengerCountChangeUpdate, onRideStatusAccepted: hbTime = " + heartbeatTime + ", updateTime = " + lastRequestTime);
        // Enabled only when the heartbeat is newer than the last update
        getAcceptedProposalController().setRequestEnabled(heartbeatTime > lastRequestTime);

        // The update runs for a status change that was not cancelled, or for an unchanged status
        // after a skipped response. If the status changes while isDriverSearchCancelled is set,
        // the update and onRideAccepted are both skipped and cancelDialogShown becomes true, so
        // the next unchanged response does the update.
        if ((wasRideStatusChanged && !isDriverSearchCancelled) || (!wasRideStatusChanged && cancelDialogShown)) {
            logger.debug("HB_RIDE_STATUS, onRideStatusAccepted: mIgnoreOneHeartbeatResponse = " + isDriverSearchCancelled + ", mWasHeartbeatSkiped = " + cancelDialogShown);
            cancelDialogShown = false;
            dropoffPaddingReset = true;
            proposalId = null;
            updateScreenForAcceptedState();
            hideProgressLayout();

            showBatteryEfficientModePrompt();
        }

        // Before the ride counts as started, the heartbeat period is fixed at 10000 ms. After that
        // it depends on how far off the pickup ETA is.
        if (!RideFlags.getInstance().isRideStarted()) {
            if (heartbeatIntervalMs != 10000) {
                updateHeartbeatDelay(10000, "Ride Accepted");
            }
        } else {
            try {
                // The ETA is in seconds and is scaled to milliseconds. An ETA of 1700000600 s with
                // the clock at 1700000000000 ms gives a timeDiff of 600000 ms (10 min), which is
                // then compared with the wait-type durations.
                long pickupEstimatedTime = currentRide.getRideInfo().getPickup().getInternalEta() * 1000L;
                long timeDiff = pickupEstimatedTime - System.currentTimeMillis();

                if ((timeDiff > RideFlags.RideWaitType.WFR_VAN_CLOSE.getDurationMs()) && (heartbeatIntervalMs != RideFlags.RideWaitType.WFR_VAN_FAR.getDurationMs())) {
                    updateHeartbeatDelay(RideFlags.RideWaitType.WFR_VAN_FAR.getDurationMs(), "Ride Accepted - Battery Efficient - van far");
                } else if ((timeDiff <= RideFlags.RideWaitType.WFR_VAN_FAR.getDurationMs()) && (heartbeatIntervalMs != RideFlags.RideWaitType.WFR_VAN_CLOSE.getDurationMs())) {
                    updateHeartbeatDelay(RideFlags.RideWaitType.WFR_VAN_CLOSE.getDurationMs(), "Ride Accepted - Battery Efficient - van close");
                }
            } catch (NullPointerException e) {
                updateHeartbeatDelay(10000, "Ride Accepted - battery efficient mode - NullPointerException: " + e.getMessage());
            }
        }

        setMyLocationEnabled(true);

        if (!isDriverSearchCancelled) {
            logger.debug("HB_RIDE_STATUS, !SKIP onRideStatusAccepted");
            onRideAccepted(currentRide, supplier, isBlockedDropoff, Boolean.valueOf(isProposal));
        } else {
            // Skip this response and remember that it was skipped
            logger.debug("HB_RIDE_STATUS, SKIP onRideStatusAccepted");
            cancelDialogShown = true;
        }

    }

    /**
     * Handles the logic when a ride is in a boarded state.
     *
     * @param currentRide The current ride details.
     * @param boardingInfo The boarding information.
     */
    private void handleBoardedRide(CurrentRideDetails currentRide, InRideSettings boardingInfo) {

        logger.debug("HB_RIDE_STATUS, onRideStatusBoarded, mWasRideStatusChanged = " + wasRideStatusChanged);

        // A positive dropoff ETA is shown and makes the destination marker visible. A null or zero
        // ETA hides it. All of this runs only when the ETA view exists.
        if (dropoffEtaText != null) {
            Double etaTime = currentRide.getRideInfo().getDropoff().getEtaTime();
            if (etaTime != null && etaTime > 0) {
                String etaFormatted = DateTimeHelper.formatEta(etaTime.doubleValue());
                dropoffEtaText.setText(etaFormatted);
                destinationMarkerVisible = true;
                logger.debug("onRideStatusBoarded, time = " + etaFormatted);
            } else {
                destinationMarkerVisible = false;
            }
            restoreRideMapState();
        }

        dismissWelcomeDialog();

        setMyLocationEnabled(false);

        // One-time switch into the in-ride screen, done only on the response where the status
        // changed.
        if (wasRideStatusChanged) {
            // Resetting controllers UI for ongoing ride
            AnalyticsUtils.reportLocation("ForterSDK: rider boarded, report location", riderConfig.isFortedSdkEnabled());
            rideState = RideState.ACCEPTED_RIDE;
            proposalId = null;
            dropoffPaddingReset = true;
            getBottomButtonsController().setProposalStatus(ProposalStatus.BOOKED);
            getBottomButtonsController().setButtonType(PickupDropoffController.ButtonType.NO_BUTTON);
            getPaymentIdString(rideSupplier);

            if (!appsFlyerEventsRepository.isAccepted()) {
                appsFlyerEventsRepository.setAccepted(true);
            }
            bottomSheetController.showInRideState();
            hideBookingViews();
            stopWalkingPathUpdates();

            // The drawer stays disabled while the destination marker is visible
            setDrawerEnabled(!destinationMarkerVisible);
            isRideStatusUpdated = false;
            resumeUpdates();

            if (getMapController() != null) {
                getMapController().onRideBoarded();
            }

            setupMapListeners();

            // Double-brace initialisation builds an anonymous HashMap subclass with the three
            // properties for the "In Ride Screen Opened" event.
            AnalyticsLogger.logCustomProperty("In Ride Screen Opened", MParticle.EventType.Other, new HashMap<String, String>() {{
                put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());
                put("tip_available", (currentRide != null && currentRide.getRideInfo() != null && currentRide.getRideInfo().isShowTipping()) ? "Yes" : "No");
                put("feed_type", (boardingInfo != null && boardingInfo.isShowTaboolaNewsfeed()) ? "taboola" : "N/A");
            }});

            showBatteryEfficientModePrompt();
        }

        // Like the accepted handler: 10000 ms until the ride counts as started, then the BOARDED
        // wait-type duration.
        if (!RideFlags.getInstance().isRideStarted()) {
            if (heartbeatIntervalMs != 10000) {
                updateHeartbeatDelay(10000, "Ride Boarded");
            }
        } else {
            if (heartbeatIntervalMs != RideFlags.RideWaitType.BOARDED.getDurationMs()) {
                updateHeartbeatDelay(RideFlags.RideWaitType.BOARDED.getDurationMs(), "Ride Boarded - battery efficient");
            }
        }

        if (getMapController() != null) {
            LatLng position;
            // The dropoff location from the ride info wins. dropoffLatLng is used only when that
            // location has no coordinates, and no marker is drawn if both are missing.
            RideLocation location = currentRide.getRideInfo().getDropoff().getLocation();
            if (location != null && location.getLatlng() != null) {
                position = new LatLng(location.getLatlng().getLat(), location.getLatlng().getLng());
            } else {
                position = dropoffLatLng;
            }
            logger.debug("BOARDED: dropoffPosition = " + position);
            if (position != null) {
                getMapController().showDropoffMarker(position);
                restoreRideMapState();
                changeMapPaddingsInRide(null);
            }

            // A walking route is fetched only when the helper says one is needed for dropoffLatLng
            // and the route provider is enabled. The request goes from dropoffLatLng to
            // destinationLatLng, with this activity as the callback.
            if (getMapController().getWalkingRouteHelper().needsWalkingRoute(dropoffLatLng) && heartbeatController.getRouteProvider().isEnabled()) {
                // We can only draw the route if we know of a destination
                if (dropoffLatLng != null && destinationLatLng != null) {
                    heartbeatController.getRouteProvider().fetchRoute(this, new WalkingRouteRequest(dropoffLatLng, destinationLatLng));
                } else {
                    logger.error("Could not fetch dropoff walking directions, dropoff=" + dropoffLatLng + ", destination=" + destinationLatLng);
                }
            }
        }
        resumeUpdates();
    }
}
