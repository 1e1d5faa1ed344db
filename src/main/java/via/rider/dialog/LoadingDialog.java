package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tcl.lyon.R;
import via.rider.components.ProposalView;
import via.rider.frontend.booking.ride.PublicTransportInfo;

/**
 * Shows where the public transport leg of the ride starts: continuing tells the listener to go
 * on, closing the dialog tells it the rider left.
 */
public class LoadingDialog extends ProposalView {

    public LoadingDialog(@NonNull Activity activity, @Nullable PublicTransportInfo publicTransportInfo, String pickupDescription,
                         @NonNull PublicTransportDialog.PoiSelectionListener listener) {
        super(activity);
        setTitleText(activity.getString(R.string.proposal_type_public_transport));
        setMessageText(pickupDescription);
        setPositiveButton(activity.getString(R.string.continue_btn), (d, which) -> listener.onPositiveClick());
        setNegativeButton(activity.getString(R.string.dismiss), (d, which) -> listener.onDismiss());
        setOnCancelListener(d -> listener.onDismiss());
    }
}
