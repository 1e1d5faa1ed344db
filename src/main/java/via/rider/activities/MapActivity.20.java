/*
 * Drives the map screen of the ride booking flow. It passes heartbeat ride status to the
 * presenter, the ride controller and the map marker controller, and resets the screen to pickup
 * selection after a no-show. It also turns ride, cancel and feedback errors into auth handling or
 * dialogs, runs the post-ride feedback and tipping flows, and requests the walking path to pickup.
 * Finally, it picks the service zone that holds a point and launches the searching-for-driver
 * screen. Server calls are sent inside withCredentials callbacks. Shared fields such as
 * addressType, pendingFeedbackType, heartbeatRunning, suggestionDialog and bottomDialog carry
 * state between these steps.
 */
package via.rider.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.activities.route.walking.WalkingRouteService;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.ProposalView;
import via.rider.components.proposal.ProposalTypeInfo;
import via.rider.components.ticket.TicketToggleButton;
import via.rider.controllers.BookingController2;
import via.rider.controllers.PickupDropoffController;
import via.rider.dialog.AnnouncementDialog2;
import via.rider.dialog.BottomDialog;
import via.rider.dialog.ErrorDialog;
import via.rider.dialog.PassengerDialog;
import via.rider.dialog.ProgressDialog;
import via.rider.eventbus.event.CancelEvent;
import via.rider.eventbus.event.ServiceAreaEvent;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.entity.auth.BookingRequest;
import via.rider.frontend.entity.billing.PaymentAction;
import via.rider.frontend.entity.location.ActiveProposal;
import via.rider.frontend.entity.location.PaymentMethodMap;
import via.rider.frontend.entity.location.WalkingRouteRequest;
import via.rider.frontend.entity.payment.PaymentMethod2;
import via.rider.frontend.booking.ride.CurrentRideDetails;
import via.rider.frontend.booking.ride.RideFeedbackOptions;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.request.DropoffUpdateRequest;
import via.rider.frontend.request.RideFeedbackRequest;
import via.rider.frontend.request.RideRequest;
import via.rider.frontend.request.TipRequest;
import via.rider.frontend.response.DetailsResponse;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.frontend.response.ManualSelectionWhitelistResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.model.AddressData;
import via.rider.model.AddressType;
import via.rider.model.LocationSelectionState;
import via.rider.model.Profile;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RideState;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentAuthorization;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RateRepository;
import via.rider.util.DialogUtils;
import via.rider.util.ImageUtils;
import via.rider.util.PermissionHandler;
import via.rider.util.address.provider.AddressRequest;

public class MapActivity extends AddressSearchActivity implements RouteLoadCallback, SuggestionsFragment.FragmentListener, AddressLookup, BoundsListener, ActivityCallback{

    protected static final ViaLogger logger2 = ViaLogger.getLogger(MapActivity.class);

    private RelativeLayout rideFlowLayout;

    private ProposalView bannerView;
    private TicketToggleButton ticketToggleButton;

    private ProposalView bottomSheet;

    private String dropoffName;

    private PermissionHandler debouncer = new PermissionHandler();

    protected BookingController2 proposalController;

    private AppsFlyerEventsRepository appsFlyerEventsRepository;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    private EmailVerificationRepository emailVerificationRepository;
    private RateRepository rateRepository;

    private PassengerDialog passengerDialog;
    private ProgressDialog suggestionDialog;
    private ErrorDialog errorDialog;

    protected String currentAddress;
    protected String destinationAddress;
    protected String destinationName;
    protected String destinationForProposal;
    protected String pickupAddress;

    protected String currentRideId;

    protected Long proposalId;

    RideRequest rideRequest;

    private String rideCost;
    private String etaDescription;
    private String pickupLocation;
    private String bookingPickupHeader;
    private String bookingEtaHeader;
    private String bookingCostHeader;

    private LatLng lastKnownLatLng;

    protected boolean topViewClickable = false;

    public boolean cancelDialogShown = false;

    protected boolean bookingPending = false;

    protected boolean dropoffPaddingReset = false;

    /**
     * Decides which field showAddress writes into and whether onServiceBoundsLoaded shows a
     * location error. handleRideNoShow sets it back to PICKUP.
     */
    private LocationSelectionState addressType = LocationSelectionState.PICKUP;

    private String originFavoriteLabel = "N/A";

    /**
     * While this is false, updateWalkingPath returns before requesting any route.
     */
    private boolean isRideStatusUpdated = false;
    private long lastRequestTime;

    /**
     * handleRideNoShow resets the ride state only when this is true. Otherwise it only dismisses
     * the welcome dialog.
     */
    private boolean wasRideStatusChanged = false;

    /**
     * showRideFeedbackDialog builds the suggestions dialog only when this is non-null and
     * non-zero. It resets the value to 0 on every call, so a single pending value produces at most
     * one dialog.
     */
    protected Integer pendingFeedbackType;

    /**
     * Set before the searching screen is launched, so openSearchForDriverActivity launches that
     * screen at most once while this stays true.
     */
    protected boolean heartbeatRunning = false;

    private boolean isDropoffBlocked = false;

    private WalkingRouteService heartbeatController;

    BottomDialog bottomDialog;

    /**
     * Returns the text currently in the pickup or dropoff field of the address controller, and
     * null for any other AddressType.
     */
    private AddressRequest addressProvider = new AddressRequest() {
        @Override
        public String getAddress(AddressType addressType) {
            switch (addressType) {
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
     * Passes loaded details to the presenter before hiding the progress layout, so the presenter
     * sees the data while the progress layout is still up.
     */
    private class ProposalResponseListener implements ResponseListener<DetailsResponse> {
        @Override
        public void onResponse(DetailsResponse details) {
            getPresenter().onDetailsLoaded(details);
            hideProgressLayout2();
        }
    }

    /**
     * The presenter is told about every cancel failure. An error dialog or auth handling appears
     * only while a ride is still active. Rethrowing e lets the catch clauses choose a handler by
     * the error's runtime type, and AuthError is tried before the general APIError. The
     * passenger-change items are cleared and the bottom sheet state is set on every path.
     */
    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError e) {
            getPresenter().onCancelRideError(e);
            hideProgressLayout2();
            if (getRideController().getActiveRide() != null) {
                try {
                    throw e;
                } catch (AuthError error) {
                    AuthErrorHandler.handle(MapActivity.this, error);
                } catch (APIError error) {
                    logger2.debug("Cancel ride error");
                    showError((Throwable) error, (DialogInterface.OnClickListener) null);
                }
            }

            passengerChangeStore.setItems((List) null);

            bottomSheetController3.setState(1);
        }
    }

    /**
     * Undoes the pending request before reporting it: it clears the ride state, hides progress,
     * and re-enables proposal clicks and the bottom buttons so the rider can try again. A
     * RideStatusError shows its own message with a button that does nothing. Any other non-auth
     * error shows an error dialog whose button calls resetHeartbeat.
     */
    protected class RideErrorListener2 implements ErrorListener {
        @Override
        public void onErrorResponse(APIError e) {
            clearRideState();

            hideProgressLayout2();

            enableProposalClicks(true);

            getPresenter().onRideRequestError(e);

            getBottomButtonsController().setButtonsEnabled(true);
            try {
                throw e;
            } catch (AuthError error) {
                AuthErrorHandler.handle(MapActivity.this, error);
            } catch (RideStatusError error) {
                DialogUtils.showMessageWithButton(MapActivity.this,
                        error.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            } catch (APIError error) {
                showError(error, (dialog, which) -> {
                    logger2.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
                    resetHeartbeat();
                });
            }
        }
    }

    /**
     * Returns the screen to a fresh pickup selection: it clears the proposal, ride state and
     * repositories, collapses the drawer and zeroes the map padding. If the ride details carry a
     * no-show message, a dialog shows it and its button calls resetToIdleState; otherwise the
     * reset happens at once. The bannerView check keeps a second message dialog from stacking on
     * one already showing.
     */
    private void handleRideNoShow(CurrentRideDetails currentRideDetails) {
        logger2.debug("HB_RIDE_STATUS, onRideStatusNoShow, mWasRideStatusChanged = " + wasRideStatusChanged);
        if (wasRideStatusChanged) {
            rideState = RideState.NONE;
            proposalId = null;
            dropoffPaddingReset = false;
            addressType = LocationSelectionState.PICKUP;
            getBottomButtonsController().setButtonType(PickupDropoffController.ButtonType.PICKUP);
            refreshPendingState();

            clearRideState();
            appsFlyerEventsRepository.drop();

            collapseRideDrawer();

            showRideLayout();

            dropRepositories();
            updateMapPadding(0);

            if (!TextUtils.isEmpty(currentRideDetails.getNoShowMessage())) {
                if (bannerView == null || !bannerView.isShowing()) {
                    bannerView = DialogUtils.showMessageWithButton(this,
                            currentRideDetails.getNoShowMessage(), (dialog, which) -> resetToIdleState());
                }
            } else {
                resetToIdleState();
            }
        }

        // Runs whether or not the ride status changed.
        dismissWelcomeDialog();
    }

    /**
     * Sends the same heartbeat to the presenter, then the ride controller, then the marker
     * controller. Any of them that is currently null is skipped.
     */
    private void propagateRideStatus(HeartbeatResponse heartbeatResponse, boolean hasChanged) {
        if (getPresenter() != null) {
            getPresenter().onHeartbeat(heartbeatResponse, hasChanged);
        }

        if (getRideController() != null) {
            getRideController().onHeartbeat(heartbeatResponse, hasChanged);
        }

        if (getMapMarkerController() != null) {
            getMapMarkerController().onHeartbeat(heartbeatResponse, hasChanged);
        }
    }

    /**
     * Returns null unless the response has a feedback ride. The driver id and van id become null
     * when the current ride details or their ride info are missing, and the end-of-ride message
     * becomes null when the details are missing.
     */
    protected RideFeedbackParcel buildFeedbackParcel(HeartbeatResponse response) {
        RideFeedbackParcel rideFeedbackParcel = null;

        if (response != null && response.getFeedbackRide() != null) {
            CurrentRideDetails currentRideDetails = response.getCurrentRideDetails();

            rideFeedbackParcel = new RideFeedbackParcel(response.getFeedbackRide(),
                    (currentRideDetails != null && currentRideDetails.getRideInfo() != null)
                            ? currentRideDetails.getRideInfo().getDriverId() : null,
                    (currentRideDetails != null && currentRideDetails.getRideInfo() != null)
                            ? currentRideDetails.getRideInfo().getVanId() : null,
                    (currentRideDetails != null) ? currentRideDetails.getEndRideFeedbackMessage() : null,
                    response.getRideSupplier());
        }

        return rideFeedbackParcel;
    }

    /**
     * currentAddress is stored even when there is no address controller. applyDestinationAddress
     * later falls back to it when a destination is empty.
     */
    @Override
    public void showAddress(String address) {
        currentAddress = address;

        if (getAddressController() != null) {
            switch (addressType) {
                case PICKUP:
                    getAddressController().setPickupAddress(address);
                    break;
                case DROPOFF:
                    // A dropoff address is dropped rather than written when the dropoff field is
                    // disabled.
                    if (getAddressController().isDropoffEnabled()) {
                        getAddressController().setDropoffAddress(address);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Used for the feedback request. When the rider dismisses a non-auth error, the suggestion
     * dialog's selection is reset so another suggestion can be picked.
     */
    private class DialogErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError e) {

            try {
                throw e;
            } catch (AuthError error) {
                AuthErrorHandler.handle(MapActivity.this, error);
            } catch (APIError error) {
                showError(error, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (suggestionDialog != null && suggestionDialog.isShowing()) {
                            suggestionDialog.resetSelection();
                        }
                    }
                });
            }
        }
    }

    /**
     * Closes the suggestions dialog unless the activity is finishing. If the server sent feedback
     * text, proceedAfterFeedback runs only after the rider taps the message button. Otherwise it
     * runs at once. Each path passes its own investigation tag.
     */
    private class RideFeedbackResponseListener2 implements ResponseListener<RideFeedbackDetailsResponse> {

        @Override
        public void onResponse(RideFeedbackDetailsResponse response) {
            if (!isFinishing() && suggestionDialog != null && suggestionDialog.isShowing()) {
                suggestionDialog.dismiss();
            }
            if (response.getFeedbackText() != null && !TextUtils.isEmpty(response.getFeedbackText())) {
                DialogUtils.showMessageWithButton(MapActivity.this,
                        response.getFeedbackText(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                proceedAfterFeedback(new RequestFailureInvestigation(getClass(),
                                        "OnRideFeedbackDetailsResponse::showAlertDialog"));
                            }
                        });
            } else {
                proceedAfterFeedback(new RequestFailureInvestigation(RideFeedbackResponseListener2.class,
                        "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    /**
     * Sends the chosen suggestion text for rideId. Success goes to RideFeedbackResponseListener2
     * and failure to DialogErrorListener.
     */
    private void sendRideFeedback(long rideId, String message) {

        withCredentials(booking -> {

            new RideFeedbackRequest(booking, rideId, message, getTenantId(), getCityId(),
                    new RideFeedbackResponseListener2(),
                    new DialogErrorListener()).send();
        });
    }

    /**
     * Go to support page
     *
     * @param view      view
     * @param requestId request ID to send to Support
     */
    public void onSupportClicked(final View view, String requestId, boolean checkConnection) {
        // Navigation happens only when the callback receives true. checkConnectionThen passes
        // false after the offline dialog is dismissed.
        ActionCallback<Boolean> callback = callConsumer -> {
            if (callConsumer) {
                navigateTo(SupportCenterActivity.createIntent(this, requestId));
            }
        };

        if (checkConnection) {
            checkConnectionThen(callback, view);
        } else {
            callback.call(true);
        }
    }

    /**
     * When offline, the view is made unclickable while the connection dialog is up so it cannot be
     * tapped again, and made clickable again from the dialog button before the callback receives
     * false. When online, the callback receives true at once.
     */
    private void checkConnectionThen(@NonNull ActionCallback<Boolean> callback, final View view) {

        if (!ConnectivityUtils.isConnected(this)) {
            if (view != null) {
                view.setClickable(false);
            }

            DialogUtils.showConnectionDialog(this, (dialog, which) -> {
                if (view != null) {
                    view.setClickable(true);
                }
                callback.call(false);
            });
        } else {
            callback.call(true);
        }
    }

    /**
     * First closes any open bottom dialog that is not already closing, then hides the keyboard and
     * checks for a duplicate booking. If a suggestions dialog is already up or the activity is
     * finishing, it goes straight to proceedAfterFeedback instead of building a second dialog.
     */
    private void showRideFeedbackDialog(final long rideId, RideFeedbackOptions options,
                                        boolean showingRate) {
        if (isDialogShowing() && !bottomDialog.isClosing()) {
            bottomDialog.close();
        }

        // hide keyboard before showing a dialog
        KeyboardUtils.hideKeyboard(this);
        checkDuplicateBooking();

        if ((suggestionDialog != null && suggestionDialog.isShowing()) || isFinishing()) {
            proceedAfterFeedback(new RequestFailureInvestigation(
                    MapActivity.class, "onRideFeedbackResult::mSuggestionDialog.isShowing"));
        } else {
            // The dialog needs both suggestion options and a non-zero pendingFeedbackType. For
            // example, options with entries but pendingFeedbackType 0 skip the dialog and fall
            // through to the showingRate branch.
            if (options != null && options.getOptions() != null &&
                    pendingFeedbackType != null && pendingFeedbackType != 0) {

                suggestionDialog = new ProgressDialog(this, options, new ProgressDialog.SuggestionListener() {
                    @Override
                    public void onSuggestionClicked(String suggestionString) {
                        if (!ConnectivityUtils.isConnected(MapActivity.this)) {
                            DialogUtils.showConnectionDialog(MapActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (suggestionDialog != null && suggestionDialog.isShowing()) {
                                        suggestionDialog.resetSelection();
                                    }
                                }
                            });
                        } else {
                            logger2.debug("'" + suggestionString + "' is clicked");
                            sendRideFeedback(rideId, suggestionString);
                        }
                    }

                    @Override
                    public void onDialogDismissed() {
                        if (suggestionDialog != null && suggestionDialog.isShowing()) {
                            suggestionDialog.close();
                        }
                        logger2.info("Ride feedback message = " + currentRideId);
                        proceedAfterFeedback(new RequestFailureInvestigation(getClass(),
                                "onRideFeedbackResult::onDialogDismissed"));
                    }
                });

                // Not cancelable, so the dialog leaves only through onDialogDismissed, which
                // always calls proceedAfterFeedback.
                suggestionDialog.setCancelable(false);
                // Shows the dialog 200 ms later, and only if the activity has not started
                // finishing by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            suggestionDialog.show();
                        }
                    }
                }, 200L);
            } else {
                // When a rating screen is being shown, the flow does not proceed here.
                if (!showingRate) {
                    logger2.info("Ride feedback message = " + currentRideId);
                    proceedAfterFeedback(new RequestFailureInvestigation(
                            MapActivity.class, "onRideFeedbackResult::!showingRate"));
                }
            }
        }
        // Reset on every path, including early exits, so a later call does not reopen the dialog
        // for the same feedback.
        pendingFeedbackType = 0;
    }

    /**
     * When no position is passed in, the map's my-location is used; any exception while reading it
     * is only logged. A route is requested only when the device is online and a position is known.
     * The target point is first adjusted by the marker controller if one exists. The activity
     * itself is passed to fetchWalkingRoute as the callback.
     */
    private void updateWalkingPath(LatLng dropoffLatLng, LatLng myLatLng, RequestFailureInvestigation metaData) {

        logger2.debug("updateWalkingPathToPickup called");

        if (!isRideStatusUpdated) {
            logger2.debug("updateWalkingPathToPickup No need to update path");
            return;
        }

        if (myLatLng == null) {
            try {
                logger2.debug("updateWalkingPathToPickup currentLoc == null");
                setupMapListeners();
                Location myLatLngFromMap = googleMap.getMyLocation();
                if (myLatLngFromMap != null) {
                    myLatLng = new LatLng(myLatLngFromMap.getLatitude(), myLatLngFromMap.getLongitude());
                }
            } catch (Exception e) {
                logger2.debug("updateWalkingPathToPickup Unable to get my location from map");
            }
        }

        logger2.debug("updateWalkingPathToPickup WALKIN_PATH: current loc" + (myLatLng == null ? "not known" : myLatLng.latitude + "," + myLatLng.longitude));

        if (ConnectivityUtils.isConnected(this) && (myLatLng != null)) {

            LatLng fixedPickupLocation = dropoffLatLng;

            if (getMapMarkerController() != null) {
                fixedPickupLocation = getMapMarkerController().adjustPickupLocation(dropoffLatLng);
            }

            logger2.debug("updateWalkingPathToPickup making walking path request");

            heartbeatController.getRouteLoader().fetchWalkingRoute(this, new WalkingRouteRequest(myLatLng, fixedPickupLocation));
        }
    }

    @Override
    public void onRouteUpdated(@NonNull Profile profile) {
        logger2.debug("NEW MAP CAMERA ZOOM VALUE: " + profile.name());
    }

    /**
     * Launches the searching screen only when topViewClickable is true and heartbeatRunning is
     * false. Otherwise it re-enables the proposal confirm button so the rider is not left with a
     * dead click. heartbeatRunning is set before anything else, so a second call during the launch
     * takes the else branch.
     */
    protected void openSearchForDriverActivity(Long selectedProposalId, RideSupplier rideSupplier,
                                               boolean isViaVanWaitingForDriver, boolean isArtificialWait,
                                               boolean canCancelRide, boolean startSendingHeartbeat) {
        logger2.debug("HB_ISSUE, openSearchForDriverActivity, startSendingHeartbeat = " + startSendingHeartbeat);
        if (topViewClickable && !heartbeatRunning) {
            heartbeatRunning = true;
            Intent intent = new Intent(this, SearchingForDriverActivity.class);
            intent.putExtra("proposalId", selectedProposalId);
            intent.putExtra("rideSupplier", rideSupplier);
            intent.putExtra("isViaVanWaitingForDriver", isViaVanWaitingForDriver);
            intent.putExtra("isArtificialWait", isArtificialWait);
            intent.putExtra("rideCost", rideCost);
            intent.putExtra("etaDescription", etaDescription);
            intent.putExtra("pickupLocation", pickupLocation);
            intent.putExtra("bookingPickupHeader", bookingPickupHeader);
            intent.putExtra("bookingEtaHeader", bookingEtaHeader);
            intent.putExtra("bookingCostHeader", bookingCostHeader);
            intent.putExtra("canCancelRide", canCancelRide);
            intent.putExtra("start_sending_heartbeat", startSendingHeartbeat);
            // The startFromSplash flag is forwarded once and then removed from this activity's
            // intent, so a later launch does not forward it again.
            if (getIntent().getBooleanExtra("startFromSplash", false)) {
                intent.putExtra("startFromSplash", true);
                getIntent().removeExtra("startFromSplash");
            }
            hideProgressLayout2();
            // snapshot of the map, shown as the background of the next screen
            Bitmap bitmap = ImageUtils.captureView((RelativeLayout) findViewById(tcl.lyon.R.id.rlMapLayout));
            // Copies the captured view into a mutable bitmap before storing it for the next
            // screen.
            MapSnapshotHolder.setSnapshot(Bitmap.createBitmap(bitmap.copy(bitmap.getConfig(), true)));
            logger2.debug("Starting intent SearchingForDriverActivity");
            // The searching screen's result comes back to onActivityResult under request code 9.
            startActivityForResult(intent, 9);
            overridePendingTransition(tcl.lyon.R.anim.start_activity_alpha_enter,
                    tcl.lyon.R.anim.start_activity_alpha_exit);
        } else {
            logger2.debug("BOOK_FLOW, enable confirm proposal button, openSearchForDriverActivity");
            enableProposalClicks(true);
        }
    }

    /**
     * Shows the progress layout and then sends the dropoff update for the zone's id. Both
     * listeners are passed through unchanged to the request.
     */
    private void requestDropoffRoute(PaymentMethodMap paymentMethodMap, ResponseListener<ManualSelectionWhitelistResponse> onFetched, RouteCallback onLoaded) {
        withCredentials(booking -> {
                    showProgressLayout2();
                    new DropoffUpdateRequest(booking, paymentMethodMap.getId(),
                            getCityId(), getTenantId(), ActiveProposal.DROPOFF, onFetched, onLoaded).send();
                }
        );
    }

    /**
     * Searches in two passes. The first pass takes the first zone in list order that is manually
     * whitelisted and contains the point. Only if none does, the second pass takes the first zone
     * that contains the point at all. For example, a point inside zone A (not whitelisted) and
     * zone B (whitelisted) returns B. Null or empty input, or no containing zone, gives null.
     * Polygon edges are tested as non-geodesic lines.
     */
    private PaymentMethodMap findContainingZone(LatLng latLng, List<PaymentMethodMap> paymentMethodMapList) {
        PaymentMethodMap paymentMethodMap = null;
        if (latLng != null && paymentMethodMapList != null && !paymentMethodMapList.isEmpty()) {

            for (PaymentMethodMap waitingList : paymentMethodMapList) {
                if (isManualWhitelisted(waitingList) && PolyUtil.containsLocation(latLng, waitingList.getGoogleTypLatLngList(), false)) {
                    paymentMethodMap = waitingList;
                    break;
                }
            }

            if (paymentMethodMap == null) {
                for (PaymentMethodMap waitingList : paymentMethodMapList) {
                    if (PolyUtil.containsLocation(latLng, waitingList.getGoogleTypLatLngList(), false)) {
                        paymentMethodMap = waitingList;
                        break;
                    }
                }
            }
        }

        return paymentMethodMap;
    }

    /**
     * A non-empty tipVal is treated as a currency amount, turned into cents and authorized through
     * a payment nonce before the tip is sent. For example, "4.5" gives 450 cents. An empty tipVal
     * closes the bottom dialog and sends the tip with no payment method. amount and intentTipVal
     * are passed unchanged to sendTipRequest.
     */
    private void submitTip(@Nullable Integer amount, @Nullable Integer intentTipVal, @Nullable String tipVal, @NonNull String orderKey) {
        logger2.debug("POST RIDE TIPPING_DEBUG, selectedValue =  " + amount);
        withCredentials(booking -> {
            if (!TextUtils.isEmpty(tipVal)) {
                Float tipValFloat = Float.parseFloat(tipVal);
                int tipValCents = (int) (tipValFloat * 100);
                PaymentAuthorization paymentAuthorization = new PaymentAuthorization(tipValCents, orderKey, false, true);

                // The first lambda hides progress and closes the bottom dialog. The next pair
                // either sends the tip with the resulting payment method (null when absent) or
                // handles the error.
                addSubscription(createPaymentNonce(paymentAuthorization, PaymentAction.TIP, null)
                        .a(() -> {
                            hideProgressLayout2();
                            if (isDialogShowing()) {
                                bottomDialog.showProgress(false);
                                bottomDialog.close();
                            }
                        })
                        .a(paymentMethod2 -> {
                            sendTipRequest(booking, amount, intentTipVal, paymentMethod2.orElse(null));
                        }, throwable -> {
                            logger2.error("Unable to generate nonce");
                            if (throwable != null) {
                                // A NonceCreationException that carries a reason gets no generic
                                // message here. Every other error, including one with a null
                                // reason, shows the generic payment error.
                                if ((!(throwable instanceof NonceCreationException)
                                        || ((NonceCreationException) throwable).getReason() == null)) {

                                    DialogUtils.showMessage(this,
                                            getString(tcl.lyon.R.string.gpay_regular_error));
                                }
                            }
                        }));
            } else {
                if (isDialogShowing()) {
                    bottomDialog.showProgress(false);
                    bottomDialog.close();
                }
                sendTipRequest(booking, amount, intentTipVal, null);
            }
        });
    }

    /**
     * When customTipInCents is set, selectedProposalId is sent as null, so only one of the two
     * values reaches the request. For example, (5, 300) sends null and 300, while (5, null) sends
     * 5 and null. Success closes the bottom dialog. A failure marks the tip error in the dialog
     * and also shows an error dialog.
     */
    private void sendTipRequest(@NonNull BookingRequest booking, @Nullable Integer selectedProposalId,
                                @Nullable Integer customTipInCents, @Nullable PaymentMethod2 paymentMethod2) {

        BaseRequest request = new TipRequest(booking,
                getCityId(), getTenantId(),
                (customTipInCents != null) ? null : selectedProposalId,
                customTipInCents,
                paymentMethod2,
                response -> {
                    logger2.debug("POST RIDE TIPPING_DEBUG, response = " + response);
                    if (isDialogShowing()) {
                        bottomDialog.close();
                    }
                },
                error -> {
                    if (isDialogShowing()) {
                        bottomDialog.showTipError();
                    }
                    logger2.error("POST RIDE TIPPING_DEBUG, error = " + error);
                    if (error != null) {
                        showError((Throwable) error, (DialogInterface.OnClickListener) null);
                    }
                });

        request.send();
    }

    /**
     * Unless overriding, the destination falls back to currentAddress, and the short name and
     * proposal text fall back to that destination. For example, an empty short destination with
     * destination "X" gives destinationName "X". When overriding, the previous destinationAddress
     * is kept. The dropoff field is written in both cases.
     */
    protected void applyDestinationAddress(boolean shouldOverride, AddressData model) {
        if (!shouldOverride) {
            logger2.debug("CHECK_ORIGIN_ADDRESS, destination = " + model.getDestination() + ", destinationShort = " +
                    model.getShortDestination() + ", destinationForProposal = " + model.getDestinationForProposal()
                    + ", current = " + currentAddress);

            destinationAddress = TextUtils.isEmpty(model.getDestination()) ? currentAddress : model.getDestination();
            destinationName = TextUtils.isEmpty(model.getShortDestination()) ? destinationAddress : model.getShortDestination();
            destinationForProposal = TextUtils.isEmpty(model.getDestinationForProposal()) ? destinationAddress : model.getDestinationForProposal();
        }
        getAddressController().setDropoffAddress(destinationAddress);
    }

    /**
     * The ride controller gets the new area first. The error is shown only when dropoff is being
     * selected. The ServiceAreaEvent is then posted on the app event bus for other subscribers.
     */
    @Override
    public void onServiceBoundsLoaded(ServiceAreaResponse data) {
        if (getRideController() != null) {
            getRideController().onServiceAreaLoaded(data);
        }

        if (LocationSelectionState.DROPOFF.equals(addressType)) {
            showLocationError();
        }

        ViaRiderApplication.getInstance().getEventBus().post(new ServiceAreaEvent());
    }

    /**
     * Chooses the label in a fixed order: shared VIA or FLEX, then SHARED_TAXI, then any scheduled
     * ride, then PUBLIC_TRANSPORT using the given description, and finally the plain label. For
     * example, a non-shared VIA ride with a scheduled time gets the prebooked label. A shared
     * SHARED_TAXI ride gets the shared-taxi label.
     */
    private void showProposalTypeLabel(CancelEvent cancelEvent, String viaTaxiDescription) {

        boolean isSharedProposal = cancelEvent.isShared();
        RideSupplier rideSupplier = cancelEvent.getRideSupplier();

        if (isSharedProposal && (rideSupplier.equals(RideSupplier.VIA) || rideSupplier.equals(RideSupplier.FLEX))) {
            getBottomButtonsController().setProposalTypeText(getString(ProposalTypeInfo.VIA_SHARED_PROPOSAL.getTitleRes()));
        } else {
            if (rideSupplier.equals(RideSupplier.SHARED_TAXI)) {
                getBottomButtonsController().setProposalTypeText(getString(ProposalTypeInfo.SHARED_TAXI_PROPOSAL.getTitleRes()));
            } else {
                if (proposalController.getScheduledTime() != null) {
                    getBottomButtonsController().setProposalTypeText(getString(ProposalTypeInfo.PREBOOKED_PROPOSAL.getTitleRes()));
                } else if (RideSupplier.PUBLIC_TRANSPORT.equals(rideSupplier)) {
                    getBottomButtonsController().setProposalTypeText(viaTaxiDescription);
                } else {
                    getBottomButtonsController().setProposalTypeText(getString(ProposalTypeInfo.VIA_PROPOSAL.getTitleRes()));
                }
            }
        }
    }

    /**
     * Does nothing while an announcement is already showing or the activity is finishing. The
     * dialog is not cancelable, so it closes only through its onDismissed callback.
     */
    private void showAnnouncementDialog(Announcement announcement) {
        if ((announcementDialog != null && announcementDialog.isShowing()) || isFinishing()) {
            return;
        }
        announcementDialog = new AnnouncementDialog2(this, announcement, new AnnouncementDialog2.Callback() {
            @Override
            public void onDismissed() {
                if (announcementDialog != null && announcementDialog.isShowing()) {
                    announcementDialog.close();
                }
            }
        });
        announcementDialog.setCancelable(false);
        if (!isFinishing()) {
            announcementDialog.show();
        }
    }

}
