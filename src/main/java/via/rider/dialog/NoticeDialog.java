package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.components.ProposalView;

/**
 * A dialog over the map showing a notice about the ride.
 */
public class NoticeDialog extends ProposalView {

    public NoticeDialog(@NonNull Activity activity) {
        super(activity);
    }
}
