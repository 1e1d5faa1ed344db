package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.components.ProposalView;

/**
 * The rider's boarding pass for the ride, shown expanded (full size) or as a small card.
 */
public class BoardingPassDialog extends ProposalView {

    public BoardingPassDialog(@NonNull Activity activity) {
        super(activity);
    }

    public void setExpanded(boolean expanded) {
        if (getWindow() != null) {
            getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    expanded ? android.view.ViewGroup.LayoutParams.MATCH_PARENT : android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
