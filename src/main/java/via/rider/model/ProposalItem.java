package via.rider.model;

import via.rider.frontend.booking.ride.BookingDetails;
import via.rider.frontend.booking.ride.UnavailableProvider;
import via.rider.frontend.entity.proposal.ProposalOption;

/**
 * A proposal in the list the rider picks from: the proposal, its booking details, and whether it is selected.
 */
public class ProposalItem {

    private final ProposalOption proposalData;
    private final BookingDetails bookingDetails;
    private final UnavailableProvider unavailableProvider;
    private final boolean prescheduled;
    private final boolean localFallbackEnabled;
    private boolean selected;

    public ProposalItem(ProposalOption proposalData, BookingDetails bookingDetails, UnavailableProvider unavailableProvider,
                        boolean prescheduled, boolean localFallbackEnabled, boolean selected) {
        this.proposalData = proposalData;
        this.bookingDetails = bookingDetails;
        this.unavailableProvider = unavailableProvider;
        this.prescheduled = prescheduled;
        this.localFallbackEnabled = localFallbackEnabled;
        this.selected = selected;
    }

    /** A copy whose selection can change without changing this one. */
    public ProposalItem clone() {
        return new ProposalItem(proposalData, bookingDetails, unavailableProvider, prescheduled, localFallbackEnabled, selected);
    }

    public ProposalOption getProposalData() {
        return proposalData;
    }

    public BookingDetails getBookingDetails() {
        return bookingDetails;
    }

    public UnavailableProvider getUnavailableProvider() {
        return unavailableProvider;
    }

    /** The row stands for a provider that can't take the ride. */
    public boolean isUnavailableProvider() {
        return unavailableProvider != null;
    }

    public boolean isPrescheduled() {
        return prescheduled;
    }

    /** The price is worked out on the device when the proposal comes without one. */
    public boolean isLocalFallbackEnabled() {
        return localFallbackEnabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
