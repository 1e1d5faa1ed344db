/*
 * Immutable carrier of one proposal's identity (id, flag, type, supplier, pending proposal) and
 * seven display texts. All are set once in the constructor and returned unchanged by the getters.
 * Nothing is checked, so any value except the boolean flag may be null.
 */
package via.rider.eventbus.event;

import via.rider.frontend.booking.ride.PendingProposal;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.entity.proposal.ProposalType;

/**
 * Posted when another proposal is shown: its id, type and supplier, and the texts the booking steps show for it.
 */
public class ProposalChangedEvent {

    /**
     * Boxed, so it can be null and must be unboxed with care.
     */
    private final Long proposalId;
    private final boolean flagged;
    private final ProposalType proposalType;
    private final RideSupplier rideSupplier;
    private final PendingProposal pendingProposal;
    /**
     * Texts from here down are stored as given; handling of empty or null text is left to whoever
     * shows them.
     */
    private final String dropoffName;
    private final String lineName;
    private final String dialogTitle;
    private final String dialogMessage;
    private final String pickupHeader;
    private final String etaHeader;
    private final String costHeader;

    /**
     * The last seven parameters are all Strings, in the order dropoffName, lineName, dialogTitle,
     * dialogMessage, pickupHeader, etaHeader, costHeader. Swapping two still compiles but shows
     * the wrong text, so callers must keep this order.
     */
    public ProposalChangedEvent(Long proposalId, boolean flagged, ProposalType proposalType, RideSupplier rideSupplier, PendingProposal pendingProposal, String dropoffName, String lineName, String dialogTitle, String dialogMessage, String pickupHeader, String etaHeader, String costHeader) {
        this.proposalId = proposalId;
        this.flagged = flagged;
        this.proposalType = proposalType;
        this.rideSupplier = rideSupplier;
        this.pendingProposal = pendingProposal;
        this.dropoffName = dropoffName;
        this.lineName = lineName;
        this.dialogTitle = dialogTitle;
        this.dialogMessage = dialogMessage;
        this.pickupHeader = pickupHeader;
        this.etaHeader = etaHeader;
        this.costHeader = costHeader;
    }

    public Long getProposalId() {
        return proposalId;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public ProposalType getProposalType() {
        return proposalType;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    public PendingProposal getPendingProposal() {
        return pendingProposal;
    }

    public String getDropoffName() {
        return dropoffName;
    }

    public String getLineName() {
        return lineName;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public String getDialogMessage() {
        return dialogMessage;
    }

    public String getPickupHeader() {
        return pickupHeader;
    }

    public String getEtaHeader() {
        return etaHeader;
    }

    public String getCostHeader() {
        return costHeader;
    }
}
