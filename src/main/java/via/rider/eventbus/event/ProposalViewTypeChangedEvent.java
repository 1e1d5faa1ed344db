package via.rider.eventbus.event;

import via.rider.components.map.SuggestedProposalView;

/**
 * Posted when the proposal view switches to another view type.
 */
public class ProposalViewTypeChangedEvent {

    private final SuggestedProposalView.ProposalViewType viewType;

    public ProposalViewTypeChangedEvent(SuggestedProposalView.ProposalViewType viewType) {
        this.viewType = viewType;
    }

    public SuggestedProposalView.ProposalViewType getViewType() {
        return viewType;
    }
}
