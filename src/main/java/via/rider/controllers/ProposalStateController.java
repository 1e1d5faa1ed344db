package via.rider.controllers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import via.rider.components.map.SuggestedProposalView;

/**
 * The proposal card with the timer that retires the proposal shown when it expires. It is the
 * ProposalController.
 */
public class ProposalStateController extends ProposalController {

    /* Same validity as the proposal itself */
    private static final long EXPIRY_MS = 60_000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable expire = this::resetProposal;

    public ProposalStateController(Activity activity, SuggestedProposalView view) {
        super(activity, view);
    }

    @Override
    public void showProposal() {
        super.showProposal();
        cancelTimer();
        handler.postDelayed(expire, EXPIRY_MS);
    }

    public void cancelTimer() {
        handler.removeCallbacks(expire);
    }

    public void resetProposal() {
        cancelTimer();
        reset();
    }
}
