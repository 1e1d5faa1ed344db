package via.rider.eventbus.event;

/**
 * Posted when the accepted proposal view is shown, with the heights it covers at the top and bottom of the map.
 */
public class AcceptedProposalShownEvent {

    private final int topViewHeight;
    private final int bottomViewHeight;

    public AcceptedProposalShownEvent(int topViewHeight, int bottomViewHeight) {
        this.topViewHeight = topViewHeight;
        this.bottomViewHeight = bottomViewHeight;
    }

    public int getTopViewHeight() {
        return topViewHeight;
    }

    public int getBottomViewHeight() {
        return bottomViewHeight;
    }
}
