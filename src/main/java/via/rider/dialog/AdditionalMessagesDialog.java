package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.components.ProposalView;

/**
 * A dialog over the map showing further messages about the ride.
 */
public class AdditionalMessagesDialog extends ProposalView {

    public AdditionalMessagesDialog(@NonNull Activity activity) {
        super(activity);
    }
}
