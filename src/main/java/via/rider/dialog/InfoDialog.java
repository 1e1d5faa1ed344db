package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.components.ProposalView;

/**
 * A dialog over the map showing information about the ride.
 */
public class InfoDialog extends ProposalView {

    public InfoDialog(@NonNull Activity activity) {
        super(activity);
    }
}
