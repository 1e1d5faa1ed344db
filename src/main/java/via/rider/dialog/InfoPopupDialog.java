package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.components.ProposalView;

/**
 * A dialog over the map showing a short piece of information.
 */
public class InfoPopupDialog extends ProposalView {

    public InfoPopupDialog(@NonNull Activity activity) {
        super(activity);
    }
}
