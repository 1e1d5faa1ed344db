package via.rider.controllers;

import android.app.Activity;

import via.rider.components.map.SuggestedProposalView;

/**
 * The proposal card as the flow of one booking sees it: whether the proposal, or the suggestions
 * the card offers instead, are on show, and the proposal expires on its timer. It is the
 * ProposalController.
 */
public class ProposalFlowController extends ProposalStateController {

    public ProposalFlowController(Activity activity, SuggestedProposalView view) {
        super(activity, view);
    }

    public boolean isProposalShown() {
        return isShown() && hasProposal();
    }

    /**
     * Without a proposal the card shows suggestions.
     */
    public boolean isSuggestionsShown() {
        return isShown() && !hasProposal();
    }
}
