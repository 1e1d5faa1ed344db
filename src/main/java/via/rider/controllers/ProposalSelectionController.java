package via.rider.controllers;

import androidx.annotation.Nullable;

import via.rider.components.map.SuggestedProposalView;
import via.rider.config.BookingFlow;
import via.rider.frontend.booking.ride.BookingDetails;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.infra.interfaces.ActionCallback;

/**
 * Presents the proposals the rider chooses from on the suggested-proposal view: the one picked,
 * its price breakdown, the booking requested for it, and the prebooking timeslots of the trip.
 */
public class ProposalSelectionController extends BasePresenter<SuggestedProposalView> {

    @Nullable
    private BookingDetails selectedProposal;
    @Nullable
    private PriceBreakdownResponse priceBreakdown;
    private boolean suggestedProposalShown;
    private boolean booking;
    private boolean rideRequested;
    @Nullable
    private BookingFlow bookingFlow;

    public ProposalSelectionController(SuggestedProposalView view) {
        super(view);
    }

    @Nullable
    public BookingDetails getSelectedProposal() {
        return selectedProposal;
    }

    public void selectProposal(@Nullable BookingDetails proposal) {
        this.selectedProposal = proposal;
        this.priceBreakdown = null;
    }

    @Nullable
    public PriceBreakdownResponse getPriceBreakdown() {
        return priceBreakdown;
    }

    public void setPriceBreakdown(@Nullable PriceBreakdownResponse priceBreakdown) {
        this.priceBreakdown = priceBreakdown;
    }

    public boolean hasPriceBreakdown() {
        return priceBreakdown != null;
    }

    public boolean isSuggestedProposalShown() {
        return suggestedProposalShown;
    }

    /**
     * New proposals are coming: the choice made on the old ones no longer holds.
     */
    public void prepareProposals() {
        selectedProposal = null;
        priceBreakdown = null;
        booking = false;
        rideRequested = false;
    }

    public void refreshSuggestedProposal() {
        suggestedProposalShown = selectedProposal != null;
        getBaseView().setVisibility(suggestedProposalShown ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    public boolean isBooking() {
        return booking;
    }

    public void onBookingStarted() {
        booking = true;
    }

    public boolean isRideRequested() {
        return rideRequested;
    }

    public void onRideRequested() {
        booking = false;
        rideRequested = true;
    }

    /**
     * The booking flow that loads the trip's timeslots.
     */
    public void setBookingFlow(@Nullable BookingFlow bookingFlow) {
        this.bookingFlow = bookingFlow;
    }

    /**
     * Whether the booking flow loaded any timeslots for the trip.
     */
    @Override
    public boolean hasTimeslots() {
        return bookingFlow != null && !bookingFlow.getTimeslotsMap().isEmpty();
    }

    /**
     * Shows the prebooking choice when the trip has timeslots; the callback hears whether it has.
     */
    public void showTimeslots(BookingFlow bookingFlow, ActionCallback<Boolean> callback) {
        boolean hasTimeslots = bookingFlow != null && !bookingFlow.getTimeslotsMap().isEmpty();
        setHasTimeslots(hasTimeslots);
        callback.call(hasTimeslots);
    }

    @Override
    public void resetState() {
        super.resetState();
        prepareProposals();
        suggestedProposalShown = false;
    }
}
