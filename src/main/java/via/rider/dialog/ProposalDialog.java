package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.components.ProposalView;

/**
 * A dialog over the map showing a ride offer.
 */
public class ProposalDialog extends ProposalView {

    public ProposalDialog(@NonNull Activity activity) {
        super(activity);
    }
}
