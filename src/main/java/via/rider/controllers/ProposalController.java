package via.rider.controllers;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.activities.BaseMapActivity;
import via.rider.calendar.ProposalAdapter;
import via.rider.components.map.ExpenseCodeMandatoryView;
import via.rider.components.map.SuggestedProposalView;
import via.rider.components.timepicker.timeslots.TimeslotSchedule;
import via.rider.config.BookingFlow;
import via.rider.eventbus.event.ConfirmProposalClickEvent;
import via.rider.eventbus.event.ProposalChangedEvent;
import via.rider.eventbus.event.RequestProposalsAgainClickEvent;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.booking.ride.BookingDetails;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.response.PrescheduledSelection;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.journey.planner.transit.PublicTransportRide;
import via.rider.model.ProposalItem;
import via.rider.model.RecentExpenseCode;

/**
 * Drives a proposal card of the map screen: the suggested proposal for the trip the rider set,
 * or, built on the expense-code view, the expense code the rider's account requires for it. It
 * follows the card from the request (loading) to the proposal shown, a failure (try again) or the
 * booking, and loads the prebooking timeslots of the trip.
 */
public class ProposalController extends BookingController2 implements ProposalAdapter.ProposalListener {

    private static final ViaLogger logger = ViaLogger.getLogger(ProposalController.class);

    public enum State {
        HIDDEN,
        LOADING,
        SHOWN,
        FAILED,
        BOOKING
    }

    private final boolean expenseCodeRequired;
    private State state = State.HIDDEN;
    private RideSupplier rideSupplier;
    private PrescheduledSelection prescheduledSelection;
    private PublicTransportRide.Timing publicTransportTiming;
    private RecentExpenseCode recentExpenseCode;
    private boolean expenseCodeListExpanded;
    private boolean editRideButtonDisabled;
    private boolean viaPassOfferShown;
    private long walkingStartTime;

    public ProposalController(Activity activity, SuggestedProposalView view) {
        super(activity, view);
        this.expenseCodeRequired = false;
        view.setupListeners();
    }

    public ProposalController(Activity activity, ExpenseCodeMandatoryView view) {
        super(activity, view);
        this.expenseCodeRequired = true;
    }

    /* ---------- the card ---------- */

    public State getState() {
        return state;
    }

    public boolean isLoading() {
        return state == State.LOADING;
    }

    public boolean isBookingInProgress() {
        return state == State.BOOKING;
    }

    /**
     * A new request is about to go out: earlier proposals are dropped.
     */
    public void prepare() {
        clearProposals();
        state = State.LOADING;
    }

    /**
     * The trip is set (origin, destination, their names, the supplier): the card shows, loading.
     */
    public void show() {
        setShown(true);
        state = State.LOADING;
    }

    public void showProposal() {
        setShown(true);
        state = hasProposal() ? State.SHOWN : State.FAILED;
        if (hasProposal() && view instanceof SuggestedProposalView) {
            showProposalRows((SuggestedProposalView) view);
        }
    }

    /**
     * The sheet lists the proposals, a row each in the server's order, the one picked selected.
     */
    private void showProposalRows(SuggestedProposalView sheet) {
        List<ProposalItem> items = new ArrayList<>();
        for (BookingDetails details : getProposals()) {
            items.add(new ProposalItem(details, details, details.getUnavailableProvider(), details.isPrescheduled(), false,
                    details == getProposal()));
        }
        sheet.initProposalsView(new ProposalAdapter(activity, items, this, false, items.size(), false, this));
        sheet.setViewType(SuggestedProposalView.ProposalViewType.PROPOSALS);
    }

    /**
     * A tap on another row picks it: the map screen follows the proposal picked.
     */
    @Override
    public void onProposalSelected(BookingDetails item, int position) {
        selectProposal(item.getProposal().getProposalId());
        ViaRiderApplication.getInstance().getEventBus().post(new ProposalChangedEvent(item.getProposal().getProposalId(), false,
                getProposalType(), item.getRideSupplier(), item.getPendingProposal(), getDropoffAddressText(),
                item.getRideCategoryLabel(), null, null, null, null, null));
    }

    /**
     * The row's second tap books it, as the confirm button does.
     */
    @Override
    public void onProposalBooked(BookingDetails item, int position) {
        if (item != getProposal()) {
            onProposalSelected(item, position);
        }
        ViaRiderApplication.getInstance().getEventBus().post(new ConfirmProposalClickEvent());
    }

    @Override
    public void onRetryClicked() {
        ViaRiderApplication.getInstance().getEventBus().post(new RequestProposalsAgainClickEvent());
    }

    /**
     * The request failed in a way the rider can try again: the card shows the error with its
     * try-again button.
     */
    public void showTryAgainButton(APIError error) {
        logger.warning("proposal failed: " + error);
        state = State.FAILED;
        if (view instanceof SuggestedProposalView) {
            setShown(true);
            ((SuggestedProposalView) view).showProposalError(error);
            ((SuggestedProposalView) view).setViewType(SuggestedProposalView.ProposalViewType.ERROR);
        }
    }

    /**
     * Proposals do not come with heartbeats, so the card keeps what it shows; the failure is only
     * logged with the card's state.
     */
    public void onHeartbeatError(APIError error) {
        logger.warning("heartbeat failed while the card is " + state + ": " + error);
    }

    /**
     * Ride options show while the card is out with a proposal on it.
     */
    public boolean isRideOptionsShown() {
        return state == State.SHOWN && isShown();
    }

    /**
     * The camera leaves the address typed in: a proposal the card still holds is shown again.
     */
    public void cancelAutocompleteZoom() {
        if (state == State.SHOWN && hasProposal()) {
            setShown(true);
        }
    }

    @Override
    public void onBookRide() {
        super.onBookRide();
        state = State.BOOKING;
    }

    @Override
    public void hideProposals() {
        super.hideProposals();
        state = State.HIDDEN;
    }

    @Override
    public void reset() {
        super.reset();
        state = State.HIDDEN;
        prescheduledSelection = null;
        publicTransportTiming = null;
        recentExpenseCode = null;
        expenseCodeListExpanded = false;
        editRideButtonDisabled = false;
        walkingStartTime = 0;
    }

    public void release() {
        reset();
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Books the way back: the destination becomes the origin.
     */
    public void bookReturn() {
        LatLng origin = getOrigin();
        String originName = getPickupAddressText();
        setOrigin(getDestination());
        setOriginName(getDropoffAddressText());
        setDestination(origin);
        setDestinationName(originName);
        prepare();
        show();
    }

    /* ---------- the proposal ---------- */

    @Nullable
    public BookingDetails getBookingDetails() {
        return getProposal();
    }

    @Nullable
    public BookingDetails getSelectedProposal() {
        return getProposal();
    }

    @Nullable
    public BookingDetails getProposalResponse(Long proposalId) {
        return getBookingDetails(proposalId);
    }

    public int getProposalCount() {
        return getProposalsCount();
    }

    public boolean isProposalExpired() {
        return isExpired();
    }

    public boolean isProposalMissing() {
        return !hasProposal();
    }

    /**
     * The seconds left to book are shown once the proposal is due for a refresh.
     */
    public boolean isExpirySecondsShown() {
        return isStale();
    }

    public boolean isOnDemandAvailable() {
        return hasProposal() && !isPrescheduled();
    }

    public boolean isViaPassOfferShown() {
        return viaPassOfferShown;
    }

    public void setEditRideButtonDisabled(boolean disabled) {
        this.editRideButtonDisabled = disabled;
    }

    /* ---------- trip ---------- */

    public LatLng getPickupLatLng() {
        return getOrigin();
    }

    public LatLng getDropoffLatLng() {
        return getDestination();
    }

    public void setRideSupplier(RideSupplier rideSupplier) {
        this.rideSupplier = rideSupplier;
    }

    public void setPublicTransportTiming(PublicTransportRide.Timing timing) {
        this.publicTransportTiming = timing;
    }

    public void setWalkingStartTime(long walkingStartTime) {
        this.walkingStartTime = walkingStartTime;
    }

    /**
     * What the ride validation is told of the origin: its name, or its coordinates when it has
     * none, with the booking type of the flow.
     */
    public String getOriginInfo(BookingFlow bookingFlow) {
        String origin = getPickupAddressText();
        if (origin == null && getOrigin() != null) {
            origin = getOrigin().latitude + "," + getOrigin().longitude;
        }
        return bookingFlow != null ? bookingFlow.getBookingType() + ":" + origin : origin;
    }

    /* ---------- prebooking ---------- */

    /**
     * Public transport rides are not prebooked.
     */
    public boolean isPrebookingEnabled() {
        return !RideSupplier.PUBLIC_TRANSPORT.equals(rideSupplier);
    }

    public void showPrescheduledSelection(PrescheduledSelection selection) {
        this.prescheduledSelection = selection;
        setShown(true);
    }

    @Nullable
    public TimeslotSchedule getRideSchedule() {
        return getTimeslotSchedule();
    }

    /**
     * The schedule the rider picked for the ride; getRideSchedule returns it.
     */
    public void setRideSchedule(@Nullable TimeslotSchedule schedule) {
        setTimeslotSchedule(schedule);
    }

    /**
     * Loads the trip's timeslots; the callback hears whether a timeslot can be offered.
     */
    public void loadPrescheduledSelection(BookingFlow bookingFlow, ActionCallback<Boolean> callback, String entryPoint) {
        if (getOrigin() == null || getDestination() == null) {
            callback.call(false);
            return;
        }
        logger.debug("loadPrescheduledSelection from " + entryPoint);
        bookingFlow.loadTimeslots((BaseMapActivity) activity,
                new GeoPoint(getOrigin().latitude, getOrigin().longitude),
                new GeoPoint(getDestination().latitude, getDestination().longitude),
                new BookingFlow.FlowListener() {
                    @Override
                    public void onComplete() {
                        PrescheduledSelection selection = bookingFlow.getPredeterminedTimeslot();
                        if (selection != null) {
                            showPrescheduledSelection(selection);
                        }
                        callback.call(selection != null);
                    }

                    @Override
                    public void onError(APIError error) {
                        logger.warning("timeslots failed: " + error);
                        callback.call(false);
                    }
                });
    }

    /* ---------- expense code ---------- */

    /**
     * A code is required while the expense-code card is out; the proposal card never requires one.
     */
    public boolean isExpenseCodeRequired() {
        return expenseCodeRequired && isShown();
    }

    public boolean isExpenseCodeFlowActive() {
        return expenseCodeRequired && isShown();
    }

    public boolean isExpenseCodeSelected() {
        return recentExpenseCode != null;
    }

    public void setRecentExpenseCode(@Nullable RecentExpenseCode recentExpenseCode) {
        this.recentExpenseCode = recentExpenseCode;
    }

    /**
     * The code used last time for this very trip is offered again.
     */
    public boolean shouldReuseExpenseCode() {
        return recentExpenseCode != null;
    }

    public boolean isExpenseCodeListExpanded() {
        return expenseCodeListExpanded;
    }

    public void collapseExpenseCodeList() {
        expenseCodeListExpanded = false;
    }

    /**
     * The expense codes now show over the card, so the card goes down to make room for them.
     */
    public void onExpenseCodesShown() {
        expenseCodeListExpanded = true;
        collapse();
    }

    public void hideExpenseCodes() {
        expenseCodeListExpanded = false;
        hideCard();
    }
}
