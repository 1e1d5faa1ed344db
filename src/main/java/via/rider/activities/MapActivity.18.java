/*
 * Drives the rider's map screen, from choosing an address to booking a ride. A chosen suggestion
 * flows from onServiceBoundsLoaded through a saved-location lookup into handleAddressSuggestion.
 * That method fills the pickup or dropoff field, moves the camera and records the selection; a
 * dropoff on a transit-timetable point opens a timetable screen instead. Booking then builds
 * requests from shared state: pickupLatLng, dropoffLatLng, the address strings, the passenger
 * count and the timeslot schedule. The result is either a proposal RideRequest or a recurring
 * prescheduled booking, whose callbacks reset the booking flags and controllers. Payment and
 * proposal errors go to announcement or error dialogs that mostly end in cancelBooking, and a
 * Braintree nonce is obtained before a proposal is paid.
 */
package via.rider.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import f.b.o;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.purchase.BookRideDialogAction;
import via.rider.analytics.purchase.BookRideDialogClickEvent;
import via.rider.analytics.purchase.BookRideDialogImpressionEvent;
import via.rider.analytics.purchase.BookRideDialogResult;
import via.rider.analytics.purchase.BookRideDialogSource;
import via.rider.analytics.purchase.BookRideDialogType;
import via.rider.analytics.events.recurring.RecurringSeriesBookedEvent;
import via.rider.analytics.model.Screen;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.ProposalView;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.support.TripSupportButton;
import via.rider.components.ticket.TicketToggleButton;
import via.rider.components.timepicker.timeslots.TimeslotSchedule;
import via.rider.config.PlusOneConcessionManager;
import via.rider.controllers.ActionBarController;
import via.rider.controllers.BookingController;
import via.rider.controllers.BookingController2;
import via.rider.controllers.PickupDropoffController;
import via.rider.dialog.AddressDialog;
import via.rider.dialog.AlertDialog;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.RecurringRideDialog;
import via.rider.dialog.TravelReasonDialog;
import via.rider.eventbus.event.AddressSuggestedEvent;
import via.rider.eventbus.event.ProposalAcceptedEvent;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.entity.billing.PaymentAction;
import via.rider.frontend.entity.booking.BookingRequest;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.location.LocationPoint;
import via.rider.frontend.entity.location.SavedLocation;
import via.rider.frontend.entity.passenger.PassengerType;
import via.rider.frontend.entity.payment.PaymentMethod2;
import via.rider.frontend.booking.ride.BookingDetails;
import via.rider.frontend.entity.ride.ConfirmationType;
import via.rider.frontend.booking.ride.CurrentRideDetails;
import via.rider.frontend.entity.ride.RideOptions;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesDetails;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesType;
import via.rider.frontend.ride.model.prescheduled.RideTimeslot;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.PaymentMethodNotSupported;
import via.rider.frontend.error.PrescheduledRideError;
import via.rider.frontend.error.PrescheduledRideOverbookingError;
import via.rider.frontend.error.PrescheduledRideTimeslotError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.BookPrescheduledRecurringRideRequest;
import via.rider.frontend.request.RideRequest;
import via.rider.frontend.request.TravelReasonsLoader;
import via.rider.frontend.request.concession.TravelReasonsRequest;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.AddressData;
import via.rider.model.AddressType;
import via.rider.model.FavoriteAddress;
import via.rider.model.LocationSelectionState;
import via.rider.model.LocationSelectionTracker;
import via.rider.model.RideState;
import via.rider.model.SuggestedAddress;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentAuthorization;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.AnnouncementHandler;
import via.rider.util.DialogUtils;
import via.rider.util.ErrorHandler;
import via.rider.util.PermissionHandler;
import via.rider.util.PoiUtils;
import via.rider.util.address.request.AddressRequest;

/**
 * The activity registers itself as the route, suggestion-fragment, camera, bounds and activity
 * callback, so those sources all call back into the shared fields declared below.
 */
public class MapActivity extends AddressSearchActivity implements RouteLoadCallback, SuggestionsFragment.FragmentListener, AddressLookup, BoundsListener, ActivityCallback {

    protected static final ViaLogger logger2 = ViaLogger.getLogger(MapActivity.class);
    protected BookingController bottomSheetController;
    protected BookingController2 proposalController;
    protected ActionBarController bottomSheetController3;
    protected ProposalView bookingPanel;
    @Nullable
    protected LatLng originLatLng;
    @Nullable
    protected LatLng destinationLatLng;
    protected String currentRideId;
    protected String pickupAddress;
    protected String destinationAddress;
    protected Long proposalId;
    protected SavedLocation currentRide;
    protected ViaDrawerLayout drawerLayout;
    protected boolean topViewClickable = false;
    protected LatLng pickupLatLng;
    protected LatLng dropoffLatLng;
    protected boolean bookingPending2 = false;
    /**
     * Set to false when a Braintree nonce request starts and to true once the nonce arrives in
     * onNonceCreated.
     */
    protected boolean bookingInProgress = false;
    /**
     * True only while a recurring prescheduled booking request is in flight; both its response and
     * error callbacks set it back to false.
     */
    protected boolean bookingInProgress2 = false;
    /**
     * Heartbeat period in milliseconds, so the default is 30 seconds.
     */
    protected int heartbeatIntervalMs = 30000;
    Handler heartbeatHandler;
    /**
     * Records each finished address selection through trackSelection, either right away or after
     * the camera move.
     */
    protected LocationSelectionTracker bookingState = new LocationSelectionTracker();
    /**
     * Cleared when a nonce arrives for a proposal that can no longer be used, before the search is
     * restarted.
     */
    protected boolean bookingRetryPending = false;
    /**
     * Filled from the proposal's ride info each time requestBraintreeNonce runs.
     */
    double accuracyMeters;
    RideRequest pendingRequest;
    TravelReasonRepository travelReasonRepository;
    protected PricingBreakdownRepository pricingBreakdownRepository;

    private PlusOneConcessionManager passengerChangeStore;
    private boolean hasPendingLoad;
    private PermissionHandler debouncer = new PermissionHandler();
    private Optional<String> pendingAnnouncementText = Optional.empty();
    private RelativeLayout rideFlowLayout;
    private TicketToggleButton ticketToggleButton;
    private AlertDialog confirmDialog;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    private EmailVerificationRepository emailVerificationRepository;
    /**
     * Holds whether the last pickup came from a suggestion, and is passed as the origin flag to
     * buildLocationPoint when requests are built.
     */
    private boolean autoZoomPending;
    /**
     * Holds whether the last dropoff came from a suggestion, and is passed as the dropoff flag to
     * buildLocationPoint.
     */
    private boolean dropoffFromSuggestion;
    private AddressDialog activeBottomSheet;
    private TripSupportButton tripSupportButton;

    /**
     * Decides whether an incoming suggestion fills the pickup or the dropoff, and starts as
     * PICKUP.
     */
    private LocationSelectionState addressType = LocationSelectionState.PICKUP;

    /**
     * Runs one heartbeat and does nothing once the activity is finishing, so a post that fires
     * late cannot touch a closing screen.
     */
    private Runnable singleHeartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            logger2.debug("mSingleHeartbeat.run()");
            if (!isFinishing()) {
                onSingleHeartbeat();
                logger2.debug("Single Heartbeat");
            }
        }
    };

    /**
     * Returns the current field text for PICKUP or DROPOFF from the address controller; any other
     * type yields null.
     */
    private AddressRequest addressRequest = new AddressRequest() {
        @Override
        public String getAddressText(AddressType type) {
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
     * Null or invalid events are ignored. For a valid event, the saved location at the suggested
     * coordinates is looked up and passed on, wrapped in Optional, so a missing match reaches
     * handleAddressSuggestion as null.
     */
    @Override
    public void onServiceBoundsLoaded(AddressSuggestedEvent eventData) {
        if (eventData != null) {
            if (eventData.isValid()) {
                FavoriteAddress favoriteAddress = eventData.getSuggestedAddress();
                final LatLng latLng = new LatLng(favoriteAddress.getLatitude(), favoriteAddress.getLongitude());
                o.a((f.b.q<Optional<SavedLocation>>) emitter -> {
                    emitter.a(Optional.ofNullable(findFavoriteAt(latLng)));
                })
                        .b(f.b.f0.b_2.a())
                        .a(f.b.z.b.a_2.a())
                        .f(suggestion -> {
                            handleAddressSuggestion(suggestion.isPresent() ? suggestion.get() : null, eventData);
                        });
            }
        }
    }

    /**
     * Applies a chosen address to the field named by addressType, moves the map and records the
     * selection. The suggestion argument may be null when no saved location matched.
     */
    private void handleAddressSuggestion(SavedLocation suggestion, AddressSuggestedEvent suggestedAddressEvent) {
        SuggestedAddress suggestedAddress = suggestedAddressEvent.getSuggestedAddress();

        int bookingStep = suggestedAddress.getBookingStep();
        boolean viceVersaEvent = suggestedAddressEvent.isActivityResult();
        boolean manualSelection = suggestedAddressEvent.isManualSelection();
        // A suggestion counts as a POI stop only when it came neither from an activity result nor
        // from a manual selection.
        boolean addressIsPoiStop = !viceVersaEvent && !manualSelection;
        final LatLng latLng = new LatLng(suggestedAddress.getLatitude(), suggestedAddress.getLongitude());
        logger2.debug("suggestedAddressEvent: " + suggestedAddressEvent);
        // Only the flag for the side being edited is refreshed, so a pickup choice leaves the
        // dropoff flag untouched and the reverse.
        switch (addressType) {
            case PICKUP:
                autoZoomPending = suggestedAddressEvent.isFromSuggestion();
                break;
            case DROPOFF:
                dropoffFromSuggestion = suggestedAddressEvent.isFromSuggestion();
                break;
        }
        // A manual selection whose saved location passes the whitelist check shows the saved
        // label; otherwise the short address is shown, falling back to the full address when the
        // short one is empty.
        if (suggestedAddressEvent.isManualSelection() && isManualWhitelisted(suggestion)) {
            showAddress(suggestion.getLabel());
        } else {
            showAddress(TextUtils.isEmpty(suggestedAddress.getShortAddress()) ? suggestedAddress.getAddress() : suggestedAddress.getShortAddress());
        }
        logger2.debug("Address Suggestions: Center on location: " + latLng);

        //Drop off was selected
        if (getBottomButtonsController().getSelectedType() == PickupDropoffController.ButtonType.DROPOFF) {
            // Remembers the matched saved location, possibly null, whenever the dropoff button is
            // the selected one.
            currentRide = suggestion;
        }

        // Results that come back from another activity lock the pickup/dropoff buttons. Other
        // sources lock the address field and add a one-shot camera listener instead.
        if (viceVersaEvent) {
            logger2.debug("BOOK_FLOW, activity result, setPickupDropoffButtonsClickable = false");
            getBottomButtonsController().setButtonsClickable(false);
        } else {
            getAddressController().setEditable(false);
            if (getMapController() != null) {
                getMapController().addCameraListener(new AddressLookup() {
                    @Override
                    public void onCameraMoveStarted(int reason) {
                    }

                    @Override
                    public void onCameraIdle() {
                        // The listener removes itself on the first idle, so the favorite lookup at
                        // the map center runs once per selection.
                        getMapController().removeCameraListener(this);
                        findFavoriteAt(getMapController().getCenter());
                    }
                });
            }
        }

        logger2.debug("1CLICK_STEP2, Search with result");
        bottomSheetController.clearSearch();
        final String suggestedAddressText = suggestedAddress.getAddress();
        // The place name is preferred for display. For example, a name "Central Station" over the
        // address "1 Main St" gives display text "Central Station" while the raw address is still
        // stored as the first AddressData value.
        final String addressString = !TextUtils.isEmpty(suggestedAddress.getName()) ? suggestedAddress.getName() : suggestedAddressText;
        String address = null;
        if (LocationSelectionState.PICKUP.equals(addressType)) {
            getSelectionTracker().setAddressType(AddressType.PICKUP);
            setOriginAddress(new AddressData(suggestedAddressText, addressString, addressString));
            address = pickupAddress;
        } else if (LocationSelectionState.DROPOFF.equals(addressType)) {
            // The POI is looked up at the suggested point before the destination is set, so the
            // timetable check below sees the point just chosen.
            final PoiEntity poi = getMapController().findPoiAt(latLng);

            getSelectionTracker().setAddressType(AddressType.DROPOFF);
            setDestination(new AddressData(suggestedAddressText, addressString, addressString));
            address = destinationAddress;
            if (PoiUtils.isOfType(poi, "public_transit_timetable")) {
                openPublicTransitTimetable(poi);
                // Returning here skips prepareSearch, the camera move, the selection tracking, the
                // analytics and the final map/button updates for timetable POIs.
                return;
            }
        }

        getAddressController().prepareSearch();

        logger2.debug("GEOCODER_CHECK 1, mDestinationAddress = " + destinationAddress);

        // With a geocode still pending, a manual selection shows both ends and is tracked
        // immediately, without moving the camera.
        if (getAddressController().hasPendingGeocode() && suggestedAddressEvent.isManualSelection()) {
            showOriginAndDestination(latLng);
            bookingState.trackSelection(viceVersaEvent, manualSelection, addressIsPoiStop, bookingStep, addressType);
        } else {
            if (getAddressController().hasPendingGeocode()) {
                getAddressController().setPickupEnabled(false);
                getMapController().clearMarkers();
                clearRideProposal();

                // The bottom views are reshown 150 ms later. The second view stays INVISIBLE while
                // the map controller is missing or the map is not ready.
                ActivityUtil.scheduleOnMainThread(() -> {
                    bottomSheetController3.setFirstVisibility(View.VISIBLE);
                    bottomSheetController3.setSecondVisibility(getMapController() == null || !getMapController().isMapReady() ? View.INVISIBLE : View.VISIBLE);
                }, 150L);
            }

            // Whitelisted manual saved locations are shown at zoom 13, and every other case at
            // zoom 17, including a null suggestion.
            int zoom = suggestion != null && suggestion.isManualWhitelistSelection() ? 13 : 17;
            // address is assigned more than once above, so the lambda needs this single-assignment
            // copy to capture it.
            String temp = address;
            // Selection tracking, pickup/dropoff placement for activity results and the search
            // reset all wait until the camera has reached the new point.
            moveToLocation(latLng, address, true, zoom, () -> {          // Move to the new location
                bookingState.trackSelection(viceVersaEvent, manualSelection, addressIsPoiStop, bookingStep, addressType);
                if (viceVersaEvent) {
                    logger2.debug("1CLICK_STEP2, onActivityResult");
                    setPickupOrDropoff(latLng, temp);
                }
                getAddressController().resetSearch();
                findFavoriteAt(getMapController().getCenter());
            });
        }
        if (suggestedAddressEvent.getSuggestedAddress() != null) {
            // The search-box analytics are built and sent on a separate thread so the UI path is
            // not held up.
            new Thread(() -> {
                HashMap<String, String> pairs = new HashMap<>();
                pairs.put("last_address_input", suggestedAddressEvent.getLastInput());
                pairs.put("address_selected", suggestedAddressEvent.getSuggestedAddress().getAddress());
                // The dropoff branch wins whenever addressType or the selected button is DROPOFF.
                // used_suggestion is "1" only when addressType itself matches the direction. For
                // example, addressType PICKUP with the DROPOFF button selected logs direction
                // "dropoff" with used_suggestion "0".
                if (addressType.equals(LocationSelectionState.DROPOFF) || getBottomButtonsController().getSelectedType().equals(PickupDropoffController.ButtonType.DROPOFF)) {
                    pairs.put("direction", "dropoff");
                    pairs.put("used_suggestion", (addressType.equals(LocationSelectionState.DROPOFF) ? "1" : "0"));
                    AnalyticsLogger.logCustomProperty("search_box", MParticle.EventType.Transaction, pairs);
                } else if (addressType.equals(LocationSelectionState.PICKUP) || getBottomButtonsController().getSelectedType().equals(PickupDropoffController.ButtonType.PICKUP)) {
                    pairs.put("direction", "pickup");
                    pairs.put("used_suggestion", (addressType.equals(LocationSelectionState.PICKUP) ? "1" : "0"));
                    AnalyticsLogger.logCustomProperty("search_box", MParticle.EventType.Transaction, pairs);
                }
            }).start();

        }
        setMapEnabled(true);
        // Keeps the selected bottom button in step with the side just edited; anything other than
        // DROPOFF maps to the PICKUP button.
        getBottomButtonsController().setSelectedType(addressType.equals(LocationSelectionState.DROPOFF) ? PickupDropoffController.ButtonType.DROPOFF : PickupDropoffController.ButtonType.PICKUP);
    }

    /**
     * Uses the POI position as both destination and dropoff, then opens the timetable screen with
     * request code 15 so its result comes back through onActivityResult.
     */
    private void openPublicTransitTimetable(final PoiEntity poi) {
        destinationLatLng = poi.getLatLng();
        dropoffLatLng = poi.getLatLng();

        startActivityForResult(
                PublicTransportTimetableActivity.createIntent(this, poi, originLatLng, destinationLatLng),
                15);
    }

    /**
     * Builds the proposal request from the current map state. Times are sent in whole seconds.
     * Without a controller or timeslot schedule, the window bounds and the pickup time are all
     * null.
     */
    private RideRequest buildProposalRequest(BookingRequest bookingRequest, AddressData destination, RideOptions rideOptions, String rrule) {
        BookingController2 controller = proposalController;
        Long pickupTime;
        Long windowStart;
        Long windowEnd;
        if (controller != null && controller.getTimeslotSchedule() != null) {
            TimeslotSchedule schedule = proposalController.getTimeslotSchedule();
            // Milliseconds are divided by 1000 with truncation, so a window start of 90,500 ms is
            // sent as 90.
            windowStart = schedule.getWindowStart() != null ? Long.valueOf(schedule.getWindowStart().getTime() / 1000L) : null;
            windowEnd = schedule.getWindowEnd() != null ? Long.valueOf(schedule.getWindowEnd().getTime() / 1000L) : null;
            // When a schedule exists but has no requested time, the current time is used as the
            // pickup time.
            pickupTime = schedule.getRequestedTime() != null ? schedule.getRequestedTime().getTime() / 1000L : new Date().getTime() / 1000L;
        } else {
            windowStart = null;
            windowEnd = null;
            pickupTime = null;
        }
        Long sessionId = getSessionId();
        RideTimeslot timeslot = new RideTimeslot(windowStart, windowEnd, rrule, null, null, null);
        // The origin always uses the address controller's pickup text. The dropoff uses the
        // destination's own address unless that address is empty.
        LocationPoint origin = buildLocationPoint(pickupLatLng, getAddressController().getPickupAddress(), autoZoomPending);
        LocationPoint dropoff = buildLocationPoint(dropoffLatLng,
                TextUtils.isEmpty(destination.getAddress()) ? getAddressController().getDropoffAddress() : destination.getAddress(),
                this.dropoffFromSuggestion);
        Integer passengerCount = bottomSheetController3.getPassengerCount();
        // The series type falls back to OT when the controller or schedule cannot supply one.
        RecurringSeriesType seriesType = ObjectUtils.resolveOrElse(() -> proposalController.getTimeslotSchedule().getSeriesType(), RecurringSeriesType.OT);
        List<PassengerType> passengerTypes = passengerChangeStore.getPassengerTypes(this);
        String lastTravelReason = travelReasonRepository.getLastTravelReason();
        RecurringSeriesDetails details = new RecurringSeriesDetails(origin, dropoff, passengerCount, seriesType, passengerTypes,
                lastTravelReason);
        ClientDetails clientDetails = getClientDetails();
        // Each request gets fresh response and error listeners, so no listener state is shared
        // between proposal requests.
        ProposalResponseListener responseListener = new ProposalResponseListener();
        ProposalErrorListener errorListener = new ProposalErrorListener();
        return new RideRequest(bookingRequest, sessionId, timeslot, details, pickupTime, clientDetails, responseListener, errorListener);
    }

    /**
     * Refreshes the info window and the accepted-state screen before handling the accepted
     * proposal. Credit balance dialogs are shown only when refreshLayout is true.
     */
    protected void refreshProposal(CurrentRideDetails details, boolean refreshLayout, RideSupplier supplier, boolean hasCredit, Boolean chargedToRider) {
        configureInfoWindow();
        updateScreenForAcceptedState();
        handleAcceptedProposal(details, supplier, hasCredit, chargedToRider);
        if (refreshLayout) {
            showCreditBalanceDialogs();
        }
    }

    /**
     * @param bookingPanel the bookingPanel to set
     */
    private void setCurrentDialog(@Nullable ProposalView bookingPanel) {
        // Clean current dialog
        if (!isFinishing()) {
            // The old panel is dismissed only while the activity is not finishing and the panel is
            // showing. The field is replaced in every case, so a null argument simply clears it.
            Dialog dialog = this.bookingPanel;
            if (dialog != null && dialog.isShowing()) {
                this.bookingPanel.dismissPanel();
            }
        }
        this.bookingPanel = bookingPanel;
    }

    /**
     * Handles errors for the ride-screen strings request: it hides the progress layout, forwards
     * the error to the ride error handler, logs it and shows an error dialog with no click action.
     */
    private class EnjoyTheRideStringsErrorListener implements ErrorListener {

        private EnjoyTheRideStringsErrorListener(Activity activity) {
        }

        @Override
        public void onErrorResponse(APIError e1) {
            hideProgressLayout2();
            getRideErrorHandler().onError(e1);
            try {
                throw e1;
            } catch (APIError e) {
                logger2.error("OnGetEnjoyTheRideScreenStringsError APIError: " + e.getClass().toString() + ": " + e.getMessage());
                showErrorDialog((Throwable) e, (DialogInterface.OnClickListener) null);
            }
        }
    }

    /**
     * Handles a failed heartbeat. It notifies the ride error handler and the map controller when
     * they exist, then lets ErrorHandler classify the error.
     */
    private class HeartBeatErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError e1) {
            if (getRideErrorHandler() != null) {
                getRideErrorHandler().onFailure(e1);
            }

            if (getMapController() != null) {
                getMapController().onFailure(e1);
            }

            try {
                ErrorHandler.handle(MapActivity.this, e1);
            } catch (AuthError e2) {
                stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, e2);
            } catch (TException e) {
                logger2.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
            } catch (Throwable e) {
                logger2.error("MapActivity.OnHeartBeatError Exception: " + e.getClass().toString() + ": " + e.getMessage());
            }
        }
    }

    /**
     * A no-argument callback with no result.
     */
    public interface SimpleCallback {
        void method();
    }

    /**
     * Books a recurring prescheduled series. Any running timer is cancelled and the booking is
     * marked in flight first. Dates are sent as whole seconds, and missing proposal data is passed
     * as nulls rather than stopping the request.
     */
    private void bookPrescheduledRecurringRide(String rrule, @NonNull final Date startTime, @NonNull Date endTime, @NonNull Date seriesEndDate) {
        logger2.debug("BOOK_FLOW, cancel timer 12, BookPrescheduledRecurringRideRequest");
        cancelTimer();
        bookingInProgress2 = true;
        RideProposal proposal = ObjectUtils.resolveOrNull(() -> proposalController.getBookingDetails(proposalId).getProposal());
        String proposalUUID = proposal != null ? proposal.getProposalUUID() : null;
        Long prescheduledRideId = proposal != null ? proposal.getPrescheduledRideId() : null;
        RecurringSeriesType type = ObjectUtils.resolveOrNull(() -> proposalController.getTimeslotSchedule().getSeriesType());
        // The activity's own address strings are preferred; the proposal controller's text is used
        // only when they are empty.
        String fromAddress = TextUtils.isEmpty(this.pickupAddress) ? proposalController.getPickupAddressText() : this.pickupAddress;
        String toAddress = TextUtils.isEmpty(this.destinationAddress) ? proposalController.getDropoffAddressText() : this.destinationAddress;
        new BookPrescheduledRecurringRideRequest(getAccountId(), getSessionId(),
                proposalUUID,
                prescheduledRideId,
                new RideTimeslot(startTime.getTime() / 1000L, endTime.getTime() / 1000L, rrule, null, null, null),
                new RecurringSeriesDetails(buildLocationPoint(pickupLatLng, fromAddress, this.autoZoomPending),
                        buildLocationPoint(dropoffLatLng, toAddress, this.dropoffFromSuggestion),
                        bottomSheetController3.getPassengerCount(),
                        type,
                        passengerChangeStore.getPassengerTypes(this),
                        travelReasonRepository.getLastTravelReason()
                ),
                seriesEndDate.getTime() / 1000L, getClientDetails(),
                response -> {
                    logger2.debug("BookPrescheduledRecurringSeriesRideRequest response = " + response);
                    // Both booking flags and the bottom buttons are reset before the response is
                    // examined, so even a null response leaves the flow unblocked.
                    bookingInProgress2 = false;
                    this.getBottomButtonsController().resetButtons();
                    bookingPending2 = false;
                    if (response != null) {
                        if (response.getPrescheduledRecurringSeriesRides() != null
                                && response.getPrescheduledRecurringSeries().getRidesNumber().intValue() > 0) {
                            // Announces acceptance with the series ride count, and only when that
                            // count is above zero.
                            ViaRiderApplication.getInstance().getEventBus().e(new ProposalAcceptedEvent(response.getPrescheduledRecurringSeries().getRidesNumber()));
                        }
                        logger2.debug("OnBookPrescheduledRideResponseListener.onResponse() showing scheduled ride details");
                        rideState = RideState.NONE;
                        setProposalLoading(false);
                        hideProgressLayout2();
                        // With no title, the flow goes back to step 1, clears the cached passenger
                        // types, refreshes the ride state and opens the upcoming journeys at the
                        // start time. A titled response shows a dialog instead.
                        if (TextUtils.isEmpty(response.getTitle())) {
                            if (this.getAddressController() != null) {
                                bottomSheetController3.setStep(1);
                            }

                            passengerChangeStore.cachePassengerTypes(null);

                            refreshRideState();

                            openNextJourneys(null, startTime, "book_ride");
                        } else {
                            RecurringRideDialog recurringRideDialog = new RecurringRideDialog(this, response, true);
                            recurringRideDialog.setActionListener(action -> {
                                // The book-return action applies the series and returns to
                                // booking; any other action resets like the untitled path. In that
                                // case the journeys screen opens only for a RESERVED confirmation.
                                if (RecurringRideDialog.RecurringRideAction.BOOK_RETURN.equals(action)) {
                                    applyPrescheduledSeries(fromAddress, toAddress, response, startTime, type, seriesEndDate);
                                    returnToBooking();
                                    AnalyticsTracker.getInstance().logEvent(new RecurringSeriesBookedEvent(response));
                                } else {
                                    if (getAddressController() != null) {
                                        bottomSheetController3.setStep(1);
                                    }
                                    passengerChangeStore.cachePassengerTypes(null);
                                    refreshRideState();
                                    if (ConfirmationType.RESERVED.equals(response.getConfirmationType())) {
                                        openNextJourneys(null, startTime, "book_ride");
                                    }
                                }
                            });
                            recurringRideDialog.show();

                            trackConfirmation(response);
                        }
                    }
                },
                error -> {
                    // On failure, the in-flight flag and booking state are cleared, address input
                    // is disabled, the search is shown again and the progress UI is hidden before
                    // the error is reported.
                    bookingInProgress2 = false;
                    this.getRideErrorHandler().onRideError(error);
                    this.getRideErrorHandler().onNetworkError(error);

                    logger2.debug("BOOK_FLOW, Enable top view clicks 21");
                    enableTopViewClicks();

                    bottomSheetController.clearState();
                    getAddressController().setInputEnabled(false);
                    bookingPending2 = false;
                    SuggestionsFragment fragment = suggestionsFragment;
                    if (fragment != null) {
                        fragment.setSearchVisible(true);
                    }
                    setProposalLoading(false);
                    hideProgressLayout2();
                    // The three prescheduled error types show their server message, and dismissing
                    // it re-enables map interaction. Every other error shows an error dialog whose
                    // button cancels the booking.
                    if (error instanceof PrescheduledRideError || error instanceof PrescheduledRideOverbookingError || error instanceof PrescheduledRideTimeslotError) {
                        DialogUtils.showMessageWithButton(this, error.getMessage(),
                                (dialog, which) -> enableMapInteraction());
                        return;
                    }
                    showErrorDialog(error, (dialog, which) -> cancelBooking());
                }).send();
    }

    /**
     * Fetches the travel reasons and shows them in a dialog that reports the choice to callback.
     * If loading fails, the callback is never called; the booking is cancelled and top-view clicks
     * are re-enabled.
     */
    private void showTravelReasonPopup(TravelReasonDialog.DialogCallback callback) {
        new TravelReasonsLoader(new TravelReasonsRequest(getAccountId(), getSessionId(), this.getClientDetails()),
                travelReasonsResult -> new TravelReasonDialog(this, travelReasonsResult.getDialogTitle(), travelReasonsResult.getTravelReasonDetailsList(), callback).show(),
                error -> {
                    logger2.error("showTravelReasonPopup: error while getting travel reasons from server", error);
                    cancelBooking();
                    enableTopViewClicks();
                }).send();
    }

    /**
     * Tries to show the error's announcement first and falls back to an error dialog that cancels
     * the booking. That fallback also runs when the announcement handler reports the announcement
     * as not handled.
     */
    private void handlePaymentMethodNotSupported(PaymentMethodNotSupported error) {
        boolean isHandled;
        if (error.getAnnouncement() != null) {
            isHandled = AnnouncementHandler.handle(this, error.getAnnouncement(), new AnnouncementDialog.AnnouncementCallback() {
                @Override
                public void onPositive() {
                    // Either button disables the controllers and cancels the booking before
                    // logging, so the analytics never block leaving the booking.
                    setControllersEnabled(false);
                    cancelBooking();
                    try {
                        // The second announcement button decides the logged action: the
                        // subscription form or credit purchase, otherwise null. A missing button
                        // throws, and the error is caught and logged here.
                        AnnouncementButton button = error.getAnnouncement().getButtons().get(1);
                        BookRideDialogAction action = null;
                        if (button.getAction().equals(AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM)) {
                            action = BookRideDialogAction.ViapassAction.instance;
                        } else if (button.getAction().equals(AnnouncementButtonAction.OPEN_PURCHASE_CREDIT)) {
                            action = BookRideDialogAction.RideCreditsAction.instance;
                        }
                        logProposalEvent(action, BookRideDialogResult.ConfirmResult.instance, BookRideDialogSource.BookWithDebitSource.instance);
                    } catch (Exception e) {
                        logger2.error("handleProposalPaymentError, announcement error", e);
                    }

                }

                @Override
                public void onNegative() {
                    setControllersEnabled(false);
                    cancelBooking();
                    logProposalEvent(BookRideDialogAction.ChangePmAction.instance, BookRideDialogResult.BackResult.instance, BookRideDialogSource.BookWithDebitSource.instance);
                }
            }, progressLayout, Screen.Proposal);
            logProposalStatus(BookRideDialogSource.BookWithDebitSource.instance);
        } else {
            isHandled = false;
        }
        if (!isHandled) {
            showErrorDialog(error, (d, i) -> cancelBooking());
        }
    }

    /**
     * Logs a click on the booking-blocker dialog keyed by proposalId; a null id is sent as the
     * text "null".
     */
    private void logProposalEvent(BookRideDialogAction action, BookRideDialogResult result, BookRideDialogSource source) {
        AnalyticsTracker.getInstance().logEvent(new BookRideDialogClickEvent(String.valueOf(proposalId), BookRideDialogType.BookingBlockerType.instance, source, action, result));
    }

    /**
     * Logs that the booking-blocker dialog was shown, keyed the same way as the click event.
     */
    private void logProposalStatus(BookRideDialogSource source) {
        AnalyticsTracker.getInstance().logEvent(new BookRideDialogImpressionEvent(String.valueOf(proposalId), BookRideDialogType.BookingBlockerType.instance, source));
    }

    /**
     * Shows the error's announcement when there is one, and either button cancels the booking.
     * Without an announcement, a plain error dialog cancels the booking when clicked.
     */
    private void handleTException(TException error) {
        if (error.getAnnouncement() != null) {
            DialogUtils.showAnnouncement(this, error.getAnnouncement(), AnnouncementDialog.AnnouncementOption.SKIP_BILLING_PROPOSAL,
                    new AnnouncementDialog.AnnouncementCallback() {
                        @Override
                        public void onPositive() {
                            cancelBooking();
                        }

                        @Override
                        public void onNegative() {
                            cancelBooking();
                        }
                    }, progressLayout);
            logProposalStatus(BookRideDialogSource.BookWithoutPmSource.instance);
        } else {
            showErrorDialog(error, (d, i) -> cancelBooking());
        }
    }

    /**
     * Obtains a Braintree nonce for the current proposal. It requires booking details for
     * proposalId, since the ride info is read without null checks. The proposal is locked while
     * the request is built, and the lock is released when the request starts.
     */
    protected void requestBraintreeNonce(ActionCallback<PaymentMethod2> callback) {
        BookingDetails bookingDetails = proposalController.getBookingDetails(proposalId);
        accuracyMeters = calculateAccuracy(bookingDetails.getProposal().getRideInfo());
        showProgressLayout2();
        bookingInProgress = false;
        proposalController.lockProposal();

        // The amount is the proposal's ride cost cut to an int, in the booking's currency.
        PaymentAuthorization paymentAuthorization = new PaymentAuthorization(bookingDetails.getProposal().getRideInfo().getRideCost().intValue(), bookingDetails.getCurrency(), false, false);
        String id = String.valueOf(bookingDetails.getProposal().getProposalId());
        startNonceRequest(buildNonceRequest(
                paymentAuthorization,
                PaymentAction.BOOK_RIDE,
                id)
                .onStart(() -> {
                    proposalController.unlockProposal();
                })
                .onResult(optional -> {
                    logger2.debug("Braintree: onNonceCreated()");
                    // A created nonce is checked against the proposal state before the payment
                    // method reaches the callback. An empty result passes null to the callback
                    // straight away.
                    if (optional.isPresent()) {
                        onNonceCreated(optional.get().getNonce(), (ActionCallback<String>) s -> callback.call(optional.get()));
                    } else {
                        callback.call(null);
                    }
                }, error -> {
                    logger2.error("Braintree: onNonceCreateError()");
                    // Failure details are passed on only for NonceCreationException; other errors
                    // arrive with null details.
                    onBraintreeNonceResult(error, error instanceof NonceCreationException ? (((NonceCreationException) error).getDetails()) : null);
                }));
    }

    /**
     * Marks the booking as in progress, then decides whether the nonce may still be used with the
     * current proposal.
     */
    private void onNonceCreated(@NonNull String nonce, @NonNull ActionCallback<String> callback) {
        bookingInProgress = true;
        // The nonce goes on when the proposal is valid, or when it is invalid, not stale and
        // expired. In every other state the search restarts and proposal clicks are enabled again.
        if (proposalController.isValid() || !proposalController.isValid() && !proposalController.isStale() && proposalController.isExpired()) {
            callback.call(nonce);
        } else {
            logger2.debug("Braintree: onNonceCreated(), proposal expired");
            hideProgressLayout2();
            bookingRetryPending = false;
            onSearchButtonClicked();
            enableProposalClicks(true);
        }
    }

}
