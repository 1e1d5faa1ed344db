package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.components.ProposalView;

/**
 * A dialog over the map showing the ride request.
 */
public class RideRequestDialog extends ProposalView {

    public RideRequestDialog(@NonNull Activity activity) {
        super(activity);
    }
}
