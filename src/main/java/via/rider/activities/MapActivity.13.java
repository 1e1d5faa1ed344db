/*
 * Drives the rider's booking map screen. It turns map touches, geocoded addresses and deeplinks
 * into pickup and dropoff state, sends proposal requests, and reacts to ride status updates from
 * heartbeat responses by updating dialogs, POI mode and boarding pass views. Address resolution is
 * asynchronous: resolveAddress later calls a QuoteListener, which writes the shared fields
 * (originLatLng, pickupLatLng, dropoffLatLng, destinationLatLng and the address strings).
 * sendProposalRequest reads those fields when it builds a LastProposalInfo. Flags such as
 * bookingPending, dropoffEnabled and cancelDialogShown are set in one callback and read in later
 * ones, so the order of callbacks decides what the screen does.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tcl.lyon.R;
import via.rider.AlphaValues;
import via.rider.ViaRiderApplication;
import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.events.booking.ImmediateRideConfirmationEvent;
import via.rider.analytics.events.booking.RideConfirmationEvent;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.PaymentMethodSelectionListener;
import via.rider.callbacks.QuoteListener;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.CancelRidePopup;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.PassengersBubble;
import via.rider.config.AppConfig;
import via.rider.config.PlusOneConcessionManager;
import via.rider.controllers.ActionBarController;
import via.rider.controllers.BookingController;
import via.rider.controllers.DropoffController;
import via.rider.controllers.ProposalFlowController;
import via.rider.controllers.routetask.MapController;
import via.rider.controllers.routetask.ProposalController;
import via.rider.dialog.AdditionalMessagesDialog;
import via.rider.dialog.AlertDialog;
import via.rider.dialog.BottomDialog;
import via.rider.dialog.ErrorDialog;
import via.rider.dialog.NoticeDialog;
import via.rider.dialog.PassengerDialog;
import via.rider.eventbus.event.ProposalStatus;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.entity.auth.RiderIdentity;
import via.rider.frontend.entity.location.ActiveProposal;
import via.rider.frontend.entity.location.SelectedLocation;
import via.rider.frontend.entity.ride.ConfirmationType;
import via.rider.frontend.booking.ride.CurrentRideDetails;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.entity.ride.ProposalDetails;
import via.rider.frontend.booking.ride.RideInfo;
import via.rider.frontend.entity.ride.RidePassengerCount;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideRequestRefused;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.ProposalRequest;
import via.rider.frontend.request.RideRequest;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.frontend.response.ManualSelectionResponse;
import via.rider.frontend.response.RideConfirmationResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.frontend.response.RiderSettingsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.Optional;
import via.rider.model.ActionBarState;
import via.rider.model.AddressData;
import via.rider.model.AddressType;
import via.rider.model.HistoryItem;
import via.rider.model.LastProposalInfo;
import via.rider.model.LocationSelectionState;
import via.rider.model.ProposalDeeplink;
import via.rider.model.RideState;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.util.AnalyticsUtils;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtil;
import via.rider.util.ErrorReporter;
import via.rider.util.geocoder.ResolveAddressRequest;
import via.rider.util.geocoder.address.AddressRequest;

/**
 * Besides the map work inherited from AddressSearchActivity, the activity itself receives payment
 * method selection, suggestion fragment events, address lookups, map bounds events and activity
 * callbacks.
 */
public class MapActivity extends AddressSearchActivity implements
        PaymentMethodSelectionListener, SuggestionsFragment.FragmentListener, AddressLookup, BoundsListener, ActivityCallback {
    protected static final ViaLogger logger2 = ViaLogger.getLogger(MapActivity.class);

    protected BookingController bookingController;
    protected ProposalFlowController proposalController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected ActionBarController actionBarController;
    protected ABTestingRepository abTestingRepository;
    private TextView infoTextView;
    private DropoffController dropoffController;
    private ProposalController bannerController;
    protected
    PassengersBubble passengersBubble;
    BottomDialog bottomDialog;
    private EmailVerificationRepository emailVerificationRepository;
    private LastFeedbackRepository lastFeedbackRepository;
    List<RideInfo> locations;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    private PlusOneConcessionManager passengerChangeStore;
    private PassengerDialog proposalDialog;
    private AdditionalMessagesDialog additionalMessagesDialog;
    protected List<View> overlayViews;
    @Nullable
    protected LatLng originLatLng;
    private CancelRidePopup cancelRideDialog;
    @Nullable
    protected LatLng destinationLatLng;
    protected String pickupAddress;
    protected String dropoffAddress;
    protected String originName;
    protected String destinationAddress;
    protected String destinationForProposal;
    private ProposalRequest proposalRequest;
    double priceValue;
    RideRequest rideRequest;
    protected LatLng pickupLatLng;
    /**
     * Passed as the flag for the origin point when sendProposalRequest builds a fresh
     * LastProposalInfo.
     */
    private boolean autoZoomPending;
    protected LatLng dropoffLatLng;
    /**
     * Passed as the flag for the destination point when sendProposalRequest builds a fresh
     * LastProposalInfo.
     */
    private boolean dropoffFromSuggestion;
    private ErrorDialog boardingPassDialog;
    private AlertDialog confirmDialog;
    protected SelectedLocation manualSelection;
    protected ViaDrawerLayout drawerLayout;
    private NoticeDialog noticeDialog;
    private LatLng lastKnownLatLng;
    /**
     * Both pending announcement fields start as Optional.empty(), so they are never null and
     * readers only have to check whether a value is present.
     */
    private Optional<Announcement> pendingAnnouncement = Optional.empty();
    private Optional<String> pendingAnnouncementText = Optional.empty();
    public boolean isMapEnabled = true;
    /**
     * setPickupLocation copies this value before geocoding starts. The result is then applied to
     * the side that was selected when the request was made, even if this field changes before the
     * callback arrives.
     */
    private LocationSelectionState addressType = LocationSelectionState.PICKUP;
    private boolean rideOptionsShown = false;
    protected boolean isFirstLoad = true;
    protected ActiveProposal currentProposal = null;
    protected boolean rideStateRequested = false;
    /**
     * 30000 ms is a 30 second refresh interval.
     */
    protected int refreshIntervalMs = 30000;
    /**
     * Set by the hit test in onCameraScrolled: true only when the last touch landed on a marker or
     * on the passengers bubble.
     */
    private boolean dropoffEnabled = false;
    protected ActionBarState actionBarState = new ActionBarState();
    /**
     * Set to true when sendProposalRequest passes its in-progress guard.
     */
    protected boolean bookingPending = false;
    /**
     * Stamped with the wall clock time when a proposal request starts. The heartbeat is stopped
     * right after this.
     */
    private long lastHeartbeatTime = 0L;
    /**
     * handleRideStatus resets this to false when a changed status is neither ACCEPTED nor
     * CANCELLED.
     */
    public boolean cancelDialogShown = false;
    private boolean wasRideStatusChanged = false;
    private PendingRideStatus handlePickupMissed = null;
    private int pendingRequestCount = 0;
    private boolean enableBatteryEfficientMode = false;
    /**
     * Currency.getInstance(Locale.US) yields the code "USD". That is the value used until
     * something else is assigned.
     */
    String currencyCode = Currency.getInstance(Locale.US).getCurrencyCode(); // default code
    /**
     * Maps an AddressType to the address text the address controller currently shows: PICKUP gives
     * the pickup text, DROPOFF gives the dropoff text, and any other type gives null. It is passed
     * to every resolveAddress call in this class.
     */
    private AddressRequest addressProvider = new AddressRequest() {
        @Override
        public String getAddress(AddressType type) {
            String address;
            switch (type) {
                case PICKUP:
                    address = getAddressController().getPickupAddress();
                    break;
                case DROPOFF:
                    address = getAddressController().getDropoffAddress();
                    break;
                default:
                    address = null;
                    break;
            }

            return address;
        }
    };

    /**
     * A two-phase callback: onStart when an action begins and onFailure if it fails.
     */
    protected interface ActionCallbackPair {
        void onStart();

        void onFailure();
    }

    /**
     * Settings are applied to the settings controller before onSettingsUpdated runs, so the hook
     * always sees the new values.
     */
    private class RiderSettingsResponseListener implements ResponseListener<RiderSettingsResponse> {
        @Override
        public void onResponse(RiderSettingsResponse response) {
            getSettingsController().apply(response);
            onSettingsUpdated();
        }
    }

    /**
     * Dismisses the loading dialog only when the activity is not finishing and the dialog is
     * showing. It then requests the ride state once. If there is feedback text, the request waits
     * until the user taps the message dialog. If the text is null or empty, the request goes out
     * at once.
     */
    private class RideFeedbackDetailsResponseListener implements ResponseListener<RideFeedbackDetailsResponse> {
        @Override
        public void onResponse(RideFeedbackDetailsResponse response) {
            if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (response.getFeedbackText() != null && !TextUtils.isEmpty(response.getFeedbackText())) {
                DialogUtils.showMessage(MapActivity.this, response.getFeedbackText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestRideState(new RequestFailureInvestigation(getClass(),
                                "OnRideFeedbackDetailsResponse::showAlertDialog"));
                    }
                });
            } else {
                requestRideState(new RequestFailureInvestigation(RideFeedbackDetailsResponseListener.class,
                        "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    /**
     * A no-argument callback. applyDeeplinkPickup uses it to continue only after the camera move
     * has finished.
     */
    public interface SimpleCallback {
        void method();
    }

    /**
     * Handles failures in the booking flow. The top view clicks and the pending ride request are
     * reset first, whatever kind of error arrived.
     */
    class BookFlowErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            logger2.debug("BOOK_FLOW, Enable top view clicks 19");
            enableTopViewClicks();
            MapActivity activity = MapActivity.this;
            // Clearing pendingRideRequest stops a failed booking from still counting as pending.
            activity.pendingRideRequest = null;
            // Rethrowing the error lets the catch clauses choose a handler by its runtime type.
            // Auth errors go to AuthErrorHandler. A TException clears a ride that is not active
            // and shows its message, but only when the message is non-empty. Any other APIError
            // shows the generic ride request error.
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handle(activity, authError);
            } catch (TException exception) {
                if (!TextUtils.isEmpty(exception.getMessage())) {
                    clearRideIfNotActive();
                    showErrorDialog((Throwable) exception, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError apiError) {
                activity.showRideRequestError(null, null);
            }
        }
    }

    /**
     * Runs on every camera scroll with the touch position in screen pixels. It records that the
     * user moved the map, then hit-tests the touch against the origin marker, the destination
     * marker and the passengers bubble to decide dropoffEnabled.
     */
    @Override
    public void onCameraScrolled(float x, float y) {
        super.onCameraScrolled(x, y);
        // These three updates happen before the early return, so they apply even when ride options
        // cannot be shown.
        isMapEnabled = false;
        enableBatteryEfficientMode = true;
        actionBarState.save(actionBarController);

        // When ride options cannot be shown, dropoffEnabled keeps the value from the last touch.
        if (!canShowRideOptions()) {
            return;
        }

        // Checks whether the touch hits the origin marker, the destination marker
        // or the passengers bubble drawn above the destination marker.
        Drawable dropoffDrawable;
        Drawable originDrawable;
        dropoffDrawable = ResourcesCompat.getDrawable(
                ViaRiderApplication.getInstance().getResources(), R.drawable.marker_origin, null);
        originDrawable = ResourcesCompat.getDrawable(
                ViaRiderApplication.getInstance().getResources(), R.drawable.marker_origin, null);

        int dropoffHeight = dropoffDrawable.getIntrinsicHeight();
        int dropoffWidth = originDrawable.getIntrinsicWidth();
        int originHeight = dropoffDrawable.getIntrinsicHeight();
        int originWidth = originDrawable.getIntrinsicWidth();

        // A spec of 0 is MeasureSpec.UNSPECIFIED, so the bubble reports the size it wants even
        // when it has not been laid out yet.
        passengersBubble.measure(0, 0);
        int bubbleHeight = passengersBubble.getMeasuredHeight();
        int bubbleWidth = passengersBubble.getMeasuredWidth();

        Point originPoint = getMapController().toScreenPoint(getMapController().getOriginMarker());
        Point destinationPoint = getMapController().toScreenPoint(getMapController().getDestinationMarker());

        // If either marker cannot be projected to the screen, no hit is possible, so dropoff is
        // disabled.
        if (null == originPoint || null == destinationPoint) {
            dropoffEnabled = false;
            return;
        }

        // The markers are treated as anchored at their bottom center. Each rectangle spans half
        // the width to either side and the full height above the point. Example: a point at (500,
        // 800) with a 60x80 drawable gives x 470 to 530 and y 720 to 800.
        int minOriginX = originPoint.x - (originWidth / 2);
        int maxOriginX = originPoint.x + (originWidth / 2);
        int maxOriginY = originPoint.y;
        int minOriginY = originPoint.y - originHeight;

        int minDestX = destinationPoint.x - (dropoffWidth / 2);
        int maxDestX = destinationPoint.x + (dropoffWidth / 2);
        int maxDestY = destinationPoint.y;
        int minDestY = destinationPoint.y - dropoffHeight;

        // The bubble rectangle sits directly on top of the destination marker. With the same
        // point, an 80 px marker and a 100x40 bubble, it spans x 450 to 550 and y 680 to 720.
        int minBubbleX = destinationPoint.x - (bubbleWidth / 2);
        int maxBubbleX = destinationPoint.x + (bubbleWidth / 2);
        int maxBubbleY = destinationPoint.y - dropoffHeight;
        int minBubbleY = destinationPoint.y - dropoffHeight - bubbleHeight;

        Rect originRect = new Rect(minOriginX, minOriginY, maxOriginX, maxOriginY);
        Rect destinationRect = new Rect(minDestX, minDestY, maxDestX, maxDestY);
        Rect bubbleRect = new Rect(minBubbleX, minBubbleY, maxBubbleX, maxBubbleY);

        // The float coordinates are truncated toward zero. Rect.contains includes the left and top
        // edges and excludes the right and bottom edges.
        int pointX = (int) x;
        int pointY = (int) y;

        // Marker hits are checked first. A touch on the bubble counts only when a destination
        // marker exists and its position is inside the zone.
        if (originRect.contains(pointX, pointY) || destinationRect.contains(pointX, pointY)) {
            dropoffEnabled = true;
        } else if (getMapController().getDestinationMarker() != null
                && isInsideZone(getMapController().getDestinationMarker().getPosition())
                && bubbleRect.contains(pointX, pointY)) {
            dropoffEnabled = true; // finger touch within bubble icon area
        } else {
            dropoffEnabled = false;
        }
    }

    /**
     * Builds a new PassengerDialog on every call and replaces the field. When the dialog's action
     * runs, a ride that is not active is cleared. The dialog is shown only while the activity is
     * not finishing, and tapping outside it cancels it.
     */
    private void showDialog(@Nullable String title, @Nullable String description) {
        proposalDialog = new PassengerDialog(this, () ->  clearRideIfNotActive(), title, description);

        if (!isFinishing()) {
            proposalDialog.setCanceledOnTouchOutside(true);
            proposalDialog.show();
        }
    }


    /**
     * If the response asks for manual selection at dropoff, the rider is offered the returned
     * locations. Otherwise the first returned location becomes the dropoff point, and the rider's
     * label is kept as the address text. A null or empty list leaves every field unchanged.
     */
    protected void applyManualSelectionLocation(SelectedLocation selectedLocation,
                                                ManualSelectionResponse response) {

        if (response.isShowManualSelectionAtDropoff()) {
            showLocationChoices(ActiveProposal.DROPOFF, response.getLocations());

        } else if (response.getLocations() != null && response.getLocations().size() > 0) {

            RideInfo location = response.getLocations().get(0);
            // dropoffLatLng and destinationLatLng each get their own LatLng with the same
            // coordinates, so both readers see the server's point.
            dropoffLatLng =
                    new LatLng(location.getLatlng().getLat(), location.getLatlng().getLng());
            destinationLatLng =
                    new LatLng(location.getLatlng().getLat(), location.getLatlng().getLng());
            destinationForProposal = selectedLocation.getLabel();
            destinationAddress = selectedLocation.getLabel();
            logger2.debug("GEOCODER_CHECK, mDestinationAddress = " + destinationAddress);

            getAddressController().setDropoffAddress(selectedLocation.getLabel());

            // The selected type is set to DROPOFF before setDropOffAddress is called, so the
            // selection state already names the dropoff side when that call runs.
            getAddressSelectionController().setSelectedType(AddressType.DROPOFF);

            setDropOffAddress(true, new AddressData(), "handleManualSelectionWhitelistsResponse");
        }
    }


    /**
     * Clears the manual selection and the current proposal so earlier state does not mix with the
     * deeplink. It sets the origin at once, then reverse-geocodes the pickup. Only after the
     * geocode returns and the camera move completes does it set the pickup text and continue with
     * handleProposalDeeplink.
     */
    private void applyDeeplinkPickup(@NonNull ProposalDeeplink deeplink) {
        manualSelection = null;
        currentProposal = null;
        pickupLatLng =
                deeplink.getPickupLatLng();
        setOriginLatLng(deeplink.getPickupLatLng(), "setDeeplinkPickup");

        QuoteListener callback = new QuoteListener() {

            @Override
            public void onAddress(@NonNull AddressData addrData) {

                setOriginAddress(addrData);
                // The origin is set again after geocoding, tagged with its own source, so the
                // remote log shows both steps.
                setOriginLatLng(pickupLatLng, "setDeeplinkPickup mPickupLatLng");

                getMapController().setPickupPosition(pickupLatLng);
                getMapController().moveToLocation(pickupLatLng, "", false, 0,
                        new SimpleCallback() {
                            @Override
                            public void method() {
                                // Address priority: use the deeplink's address when
                                // useDeeplinkAddress() is true. Otherwise use the geocoded address
                                // if it is non-empty. If the geocoded address is empty, fall back
                                // to the deeplink's address.
                                if (deeplink.useDeeplinkAddress()) {
                                    getAddressController().setPickupAddress(deeplink.getPickupAddress());
                                }
                                else {
                                    getAddressController().setPickupAddress(!TextUtils.isEmpty(addrData.getAddress())
                                            ? addrData.getAddress() : deeplink.getPickupAddress());
                                }

                                handleProposalDeeplink(deeplink);
                            }
                        });
            }
        };
        resolveAddress(new ResolveAddressRequest(pickupLatLng, AddressType.PICKUP, false, callback), addressProvider);
    }


    /**
     * Books the ride directly through bookRide, tagged "book_ride", and passes the caller's
     * callback on.
     */
    private void confirmCancelProposalDialogHelper(ActionCallback<Boolean> callback) {
        bookRide(callback, "book_ride");
    }

    /**
     * Reports the error, then puts the UI back to waiting for proposals. Proposal clicks are
     * disabled and the proposal controller is reset before setWaitingForProposals runs.
     */
    protected void onProposalFailed(String error) {
        ErrorReporter.report(error);
        resetProgressLayout();
        enableProposalClicks(false);
        proposalController.reset();
        setWaitingForProposals();
    }


    /**
     * Shows the refusal message. When the user taps it, map interaction comes back only if no ride
     * is in progress, and the response URL is opened only when it is non-empty.
     */
    protected void showRideRefusedDialog(final RideRequestRefused response) {
        DialogUtils.showMessage(MapActivity.this, response.getMessage(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                logger2.debug("FTTG: url = " + response.getUrl());

                if (!isDuringRide()) {
                    enableMapInteraction();
                }

                if (!TextUtils.isEmpty(response.getUrl())) {
                    EmailUtil.openUrl(MapActivity.this, response.getUrl());
                }
            }
        });
    }


    /**
     * Only one proposal request may be in flight at a time; a second call returns without changing
     * any state. The request either replays the saved last proposal or builds a new one from the
     * current fields. It is saved before sending, and the heartbeat is stopped before the request
     * goes out.
     */
    protected void sendProposalRequest(
            RiderIdentity request, boolean isLastProposal,
            int voucherUpgrade) {
        if (isProposalRequestInProgress()) {
            logger2.debug("Blocking second simultaneous proposal request");
            return;
        }

        bookingPending = true;
        lastHeartbeatTime = System.currentTimeMillis();
        logger2.verbose("proposal is starting");
        AnalyticsUtils.log("ForterSDK: request proposal, report location", clientConfig.isFortedSdkEnabled());

        LastProposalInfo lastInfo = null;

        // If isLastProposal is true but nothing is stored, the fresh path below runs instead, and
        // voucherUpgrade is then not used.
        if (isLastProposal && lastProposalInfoRepository.getLastProposalInfo() != null) {

            lastInfo = lastProposalInfoRepository.getLastProposalInfo();
            lastInfo.setVoucherUpgrade(voucherUpgrade);

            // Replaying overwrites the pickup and dropoff coordinates, addresses and names with
            // the stored values, so the UI fields match what is sent.
            pickupLatLng = new LatLng(lastInfo.getOrigin().getLatLng().getLat(), lastInfo.getOrigin().getLatLng().getLng());
            dropoffLatLng = new LatLng(lastInfo.getDestination().getLatLng().getLat(), lastInfo.getDestination().getLatLng().getLng());
            pickupAddress = lastInfo.getOrigin().getGeocodedAddress();
            destinationAddress = lastInfo.getDestination().getGeocodedAddress();
            originName = lastInfo.getOriginName();
            destinationForProposal = lastInfo.getDestinationName();
        } else {
            // The passenger count falls back to 1 when there is no action bar controller.
            lastInfo = new LastProposalInfo(
                    buildLocationPoint(originLatLng, getAddressController().getPickupAddress(), autoZoomPending),
                    buildLocationPoint(destinationLatLng, getAddressController().getDropoffAddress(), dropoffFromSuggestion),
                    actionBarController != null ? actionBarController.getPassengerCount() : 1,
                    originName, destinationForProposal);
        }

        // Saving before the send lets a later call with isLastProposal true replay this exact
        // proposal, including any voucher upgrade just applied.
        lastProposalInfoRepository.save(lastInfo);

        stopHeartbeat();

        // A successful response goes to RideRequestedResponseListener and a failure goes to
        // BookRideErrorListener.
        proposalRequest = new ProposalRequest(request, getAddressType(),
                new ProposalDetails(request.getId(), lastInfo.getOrigin(), lastInfo.getDestination(),
                        lastInfo.getPassengerCount(), null, null, null,
                        passengerChangeStore.buildRequestOptions(this)),
                null, getCurrentStateName(),
                true, true, abTestingRepository.getABValuesMap(), true, true, true, true,
                true, true, new RideRequestedResponseListener(),
                new BookRideErrorListener());
        proposalRequest.setFailureInvestigation(new RequestFailureInvestigation(MapActivity.class,
                "sendProposalRequest"));

        proposalRequest.send();
    }

    /**
     * A launch from the splash screen refreshes the ride state. Any other launch, including a null
     * intent, just enables map interaction.
     */
    private void handleStartIntent(final Intent intent) {
        if (intent != null && intent.getBooleanExtra("startFromSplash", false)) {
            refreshRideState();
        } else {
            enableMapInteraction();
        }
    }

    /**
     * RESERVED confirmations log a RideConfirmationEvent. Every other type logs an
     * ImmediateRideConfirmationEvent. Calling equals on the constant keeps a null type from
     * throwing; null simply counts as immediate.
     */
    private void trackConfirmation(RideConfirmationResponse consumerConfirm) {
        RideConfirmationEvent confirmationEvent;
        if (ConfirmationType.RESERVED.equals(
                consumerConfirm.getConfirmationType())) {
            confirmationEvent = new RideConfirmationEvent(consumerConfirm);
        } else {
            confirmationEvent = new ImmediateRideConfirmationEvent(consumerConfirm);
        }
        AnalyticsTracker.getInstance().logEvent(confirmationEvent);
    }




    /**
     * All writes to originLatLng that go through here are logged locally and to the remote logger,
     * tagged with the caller's label, so changes to the origin can be traced.
     */
    private void setOriginLatLng(LatLng latlng, String from) {

        String msg = String.format("Setting mOriginLatLng with %s for %s", latlng, from);
        ViaRiderApplication.getInstance().getRemoteLogger().logMessage(msg);
        logger2.debug(msg);
        originLatLng = latlng;
    }

    /**
     * Clears the screen for a deeplinked proposal. It closes the drawer, closes the bottom dialog
     * if one is showing, hides the bars, the selection views and the confirm button, and applies
     * the deeplink's passenger count. Then it sends the proposal with a DeeplinkProposalCallback.
     */
    private void processProposalDeeplink(@NonNull ProposalDeeplink deeplink) {
        logger2.debug("processProposalDeeplink");
        drawerLayout.closeDrawers();

        if (isDialogShowing()) {
            bottomDialog.close();
        }

        actionBarController.setTopBarVisibility(View.GONE);
        actionBarController.setBottomBarVisibility(View.GONE);
        hideSelectionViews();

        actionBarController.setConfirmButtonVisibility(View.GONE);
        actionBarController.setPassengerCount(deeplink.getPassengerCount());

        sendProposal(new DeeplinkProposalCallback(this, deeplink), false,
                new RequestFailureInvestigation(MapActivity.class,
                        "processProposalDeeplink"));
    }

    /**
     * A non-empty message is stored and shown on the main thread after 1600 ms. With no message, a
     * pending profile deeplink extra is removed before the already-logged-in message is shown, so
     * that message appears only once per intent. With neither, nothing happens.
     */
    public void showWelcomeMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            pendingAnnouncementText = Optional.of(message);
            ActivityUtil.scheduleOnMainThread(new Runnable() {
                @Override
                public void run() {
                    logger2.debug("WELCOME_MESSAGE, show additional messages 1");

                    showWelcomeMessages();
                }
            }, 1600);
        } else if (getIntent().hasExtra("profile_deeplink_extra")) {
            getIntent().removeExtra("profile_deeplink_extra");
            DialogUtils.showMessage(this,
                    getString(R.string.signup_deeplink_already_logged_msg));
        }
    }

    /**
     * Reports to analytics that the actual dropoff latlng differs from the requested one.
     *
     * @param requestedLatLng The dropoff latlng value requested
     * @param dropoffLatLng   The actual dropoff latlng value
     */
    private void logDropoffLatLngMismatch(LatLng requestedLatLng, LatLng dropoffLatLng) {
        // Reads the "delay_reset_dropoff_anim" AB value, which is 300 when unset, and sends it
        // along with the requested and actual dropoff coordinates as one custom analytics
        // property.
        final int delayResetAnim = new ABTestingRepository(ViaRiderApplication.getInstance())
                .getABIntegerVariable("delay_reset_dropoff_anim", 300);

        AnalyticsLogger.logCustomProperty(
                "set_dropoff_latlng_mismatch",
                MParticle.EventType.Other,
                new HashMap<String, String>() {{
                    put("requested_dropoff_lat", String.valueOf(requestedLatLng.latitude));
                    put("requested_dropoff_lng", String.valueOf(requestedLatLng.longitude));
                    put("actual_dropoff_lat", String.valueOf(dropoffLatLng.latitude));
                    put("actual_dropoff_lng", String.valueOf(dropoffLatLng.longitude));
                    put("lp_delay_reset_dropoff_anim", String.valueOf(delayResetAnim));
                }});
    }

    /**
     * Reverse-geocodes the camera position into the pickup or dropoff address. It returns early
     * when ride options can be shown, or when a proposal is shown and the address controller is
     * not in pin mode. Otherwise it resolves only in pin mode or when the dropoff controller's
     * status is PU_DO.
     */
    @Override
    protected void setPickupLocation(LatLng latlng) {
        logger2.debug("ADDRESS_ISSUES, setAddressByLocation() latLng: latLng: " + latlng);
        if (canShowRideOptions()) {
            return;
        }

        boolean isSupproposalPuDo = false;

        if (null != dropoffController && dropoffController.getStatus() == ProposalStatus.PU_DO) {
            isSupproposalPuDo = true;
        }

        boolean isRegularZoomUpdate = getAddressController() != null &&
                getAddressController().isPinMode();
        if (proposalController.isProposalShown() && !isRegularZoomUpdate) {
            return;
        }

        if (isSupproposalPuDo || isRegularZoomUpdate) {
            final LocationSelectionState selectionState = addressType;
            QuoteListener callback = new QuoteListener() {
                @Override
                public void onAddress(@NonNull AddressData quote) {
                    logger2.debug("GEOCODER_CHECK, setAddressByLocation, onAddress");

                    if (LocationSelectionState.PICKUP.equals(
                            selectionState)) {
                        logger2.debug("GEOCODER_CHECK, setAddressByLocation, PU = " +
                                quote.getAddress());
                        setOriginAddress(quote);
                    } else if (LocationSelectionState.DROPOFF.equals(selectionState)) {
                        logger2.debug("GEOCODER_CHECK, setAddressByLocation, DO = " +
                                quote.getAddress());
                        setDestination(quote);
                    }
                }
            };
            // The geocode request is told whether the service area under the camera is valid.
            resolveAddress(new ResolveAddressRequest(latlng, selectionState.toAddressType(),
                    isValidServiceArea(getServiceAreaAtCamera()), callback), addressProvider);
        }
    }



    /**
     * Does nothing when the response, its ride details or the ride status is null. Otherwise it
     * dispatches on the status. When wasRideStatusChanged is set, it also adjusts POI mode, the
     * cancel flag, the stored expense code and open dialogs. The boarding pass is updated on every
     * call that gets past the null check.
     */
    private void handleRideStatus(HeartbeatResponse response) {
        if (response == null || response.getCurrentRideDetails() == null ||
                response.getCurrentRideDetails().getRideStatus() == null) {
            return;
        }

        CurrentRideDetails ride = response.getCurrentRideDetails();
        switch (ride.getRideStatus()) {
            case ACCEPTED:
                RidePassengerCount passengerCount = response.getPassengerCountChangeInfo();
                // Riders with no passenger-count change info are treated as not in the affected
                // group.
                boolean isUserAffectedGroupForPlusOneConcession = passengerCount != null ?
                        passengerCount.isPassengerCountChangeEnabled() : false;
                onRideAccepted(ride, response.getRideSupplier(), response.getBoardingPass() != null,
                        isUserAffectedGroupForPlusOneConcession);
                break;
            case CANCELLED:
                onRideStatusCancelled();
                break;
            case NO_SHOW:
                handleRideNoShow(ride);
                break;
            case BOARDED:
                onRideBoarded(ride, response.getTaboolaNewsfeedConfig());
                break;
            case REASSIGN:
                handleRideReassigned();
                break;
            case PICKUP_MISSED:
                handleRideStatusPickupMissed();
                break;
            default:
                break;
        }

        // POI mode is 1 for ACCEPTED, and for BOARDED when the config allows POIs during a ride.
        // Every other status sets it to 0.
        if (wasRideStatusChanged) {
            if (ride.getRideStatus().equals(PendingRideStatus.ACCEPTED) ||
                    (ride.getRideStatus().equals(PendingRideStatus.BOARDED) && clientConfig.isShowPoiDuringRide())) {

                setPoiMode(1);
            } else{
                setPoiMode(0);
            }
            if (!ride.getRideStatus().equals(PendingRideStatus.ACCEPTED) &&
                    !ride.getRideStatus().equals(PendingRideStatus.CANCELLED)) {
                cancelDialogShown = false;
            }
            // Any status other than ACCEPTED clears the recent expense code and closes the cancel
            // and confirm dialogs. Setting the fields to null afterwards stops a closed dialog
            // from being closed again.
            if (!ride.getRideStatus().equals(PendingRideStatus.ACCEPTED)) {
                logger2.debug("EXPENSE_CODE, clear recent expense code");


                recentExpenseCodeRepository.save(null);
                if (cancelRideDialog != null) {
                    cancelRideDialog.close();
                    cancelRideDialog = null;
                }
                if (confirmDialog != null) {
                    confirmDialog.close();
                    confirmDialog = null;
                }
            }
        }
        updateBoardingPass(response, ride);
    }


    /**
     * The superclass runs first. When ride options can be shown, the caller's flag is replaced by
     * whether the destination marker is inside the zone. The result then drives the confirm and
     * passenger buttons, the address controller and the address bar.
     */
    @Override
    protected void setControllerEnabled(boolean enabled) {
        super.setControllerEnabled(enabled);

        MapController controller = getMapController();
        if (canShowRideOptions() && controller != null) {
            enabled = isInsideZone(controller.getDestinationMarker().getPosition());
        }
        actionBarController.setConfirmButtonEnabled(enabled);
        actionBarController.setPassengersEnabled(enabled);

        getAddressController().setEnabled(enabled);

        if ((actionBarController.isPickupMode() || actionBarController.isDropoffMode())
                && (addressType.equals(LocationSelectionState.PICKUP) ||
                addressType.equals(LocationSelectionState.DROPOFF))
                && !RideState.ACCEPTED_RIDE.equals(currentRideState)) {
            // INVISIBLE keeps the button's layout space. The button stays visible when disabled if
            // the feature flag is on, and this is set only in pickup or dropoff mode outside an
            // accepted ride.
            actionBarController.setConfirmButtonVisibility(
                    (enabled || AppConfig.Features.isEnabled()) ? View.VISIBLE : View.INVISIBLE);
        }

        if (controller != null) {
            getAddressBarController().update(enabled, controller.getPickupPosition(), controller.getDropoffPosition());
        }

        // A disabled controller clears the address bar. An enabled one refills it from the address
        // controller's current pickup and dropoff text.
        if (!enabled) {
            getAddressBarController().clear();
        } else {
            getAddressBarController().setPickupText(getAddressController().getPickupAddress());
            getAddressBarController().setDropoffText(getAddressController().getDropoffAddress());
        }
    }

    /**
     * If the geocoder returned the default pickup string, the origin is cleared and only that
     * placeholder is shown. Otherwise the full, short and proposal forms of the address are stored
     * in pickupAddress, dropoffAddress and originName. Suggestions are refreshed with the new
     * origin name when they are showing.
     */
    public void setOriginAddress(AddressData addrData) {
        final String addressFallback = getString(R.string.pickup_default_address);
        if (addressFallback.equals(addrData.getAddress())) {
            clearOriginAddress();
            getAddressController().setPickupAddress(addressFallback);
        } else {
            pickupAddress = addrData.getAddress();
            dropoffAddress = addrData.getShortAddress();
            originName = addrData.getProposalAddress();
            logger2.debug("ADDRESS_ISSUES, origin = " + pickupAddress +
                    ", originShort = " + dropoffAddress + ", originForProposal = " + originName);
            getAddressController().setPickupAddress(pickupAddress);
        }

        if (proposalController.isSuggestionsShown()) {
            proposalController.setOriginName(originName);
            bindSuggestionsController();
        }
    }


    /**
     * Adds a location to the history and avoids near-duplicates. It ignores a null position, a
     * position near a favorite, and a null or empty address. Existing entries closer than the
     * dedup distance are deleted before the new item is added.
     */
    protected void addSuggestionToHistory(LatLng latLong,
                                          String address,
                                          String detailAddress) {
        if (latLong != null) {

            Location locationToReplace = new Location("");
            locationToReplace.setLatitude(latLong.latitude);
            locationToReplace.setLongitude(latLong.longitude);

            if(!isNotNearFavorite(locationToReplace)){
                return;
            }

            if (address != null && !address.isEmpty()) {

                // Remove history entries close to the new location to reduce duplicates
                for (HistoryItem historyItem : historyRepository.getHistory()) {
                    Location location2 = new Location("");
                    location2.setLatitude(historyItem.getLatitude());
                    location2.setLongitude(historyItem.getLongitude());

                    // Location.distanceTo returns meters. An entry is deleted only when it is
                    // strictly closer than the threshold, so an entry exactly at the threshold
                    // distance is kept.
                    float distance = location2.distanceTo(locationToReplace);
                    if (distance < AlphaValues.SUGGESTION_DEDUP_DISTANCE.intValue()) {
                        logger2.debug("FILTER_SUGGESTIONS, DELETE, distance = " + distance + ", Description = " + historyItem.getDescription());

                        historyRepository.delete(historyItem.getDescription());
                    }
                }

                HistoryItem item = new HistoryItem(latLong.latitude, latLong.longitude, address, detailAddress);
                logger2.debug("FILTER_SUGGESTIONS, ADD, description = " + address);

                historyRepository.add(item);
            }
        }
    }


    /**
     * Only refreshes the marker icons for the given supplier, with null as the second argument.
     */
    private void saveRecentLocation(RideSupplier rideSupplier) {
        updateMarkerIcons(rideSupplier, null);
    }
}
