package via.rider.controllers;

import via.rider.eventbus.event.MapViewState;
import via.rider.eventbus.event.ProposalStatus;

/**
 * The trip controller of the dropoff: while addresses are being set the trip is at PU_DO, and
 * once a proposal is shown for them it is booked.
 */
public class DropoffController extends TripController {

    public ProposalStatus getStatus() {
        return MapViewState.PROPOSAL.equals(getViewState()) ? ProposalStatus.BOOKED : ProposalStatus.PU_DO;
    }
}
