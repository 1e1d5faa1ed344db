package via.rider.model;

/**
 * What the app has shown a rider: the help, and the credit balance dialog.
 */
public class UserHelpInfo {

    private final long userId;
    private long rideId;
    private long pendingFeedbackRideId;
    private boolean seen;
    private boolean showHelp = true;
    private boolean creditBalanceDialogShown;

    public UserHelpInfo(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    /** The ride the help was last shown for. */
    public void setRideId(long rideId) {
        this.rideId = rideId;
    }

    public void setPendingFeedbackRideId(long pendingFeedbackRideId) {
        this.pendingFeedbackRideId = pendingFeedbackRideId;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public void setShowHelp(boolean showHelp) {
        this.showHelp = showHelp;
    }

    public boolean isCreditBalanceDialogShown() {
        return creditBalanceDialogShown;
    }

    public void setCreditBalanceDialogShown(boolean creditBalanceDialogShown) {
        this.creditBalanceDialogShown = creditBalanceDialogShown;
    }
}
