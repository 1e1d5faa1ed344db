package via.rider.eventbus.event;

/**
 * Asks the proposal sheet to collapse or expand.
 */
public enum ProposalSheetState {
    COLLAPSE, EXPAND
}
