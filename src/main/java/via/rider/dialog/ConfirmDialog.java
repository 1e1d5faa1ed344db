package via.rider.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tcl.lyon.R;
import via.rider.components.ProposalView;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.infra.interfaces.ActionCallback;

/**
 * Asks whether to call the driver's number; calling opens the phone app with the number and tells
 * the listener which number was called. A shared taxi's driver gives no number: the rider is told
 * the driver was asked to call instead.
 */
public class ConfirmDialog extends ProposalView {

    public ConfirmDialog(@NonNull Activity activity, @Nullable String phoneNumber, RideSupplier rideSupplier, @NonNull ActionCallback<String> onCall) {
        super(activity);
        if (rideSupplier == RideSupplier.SHARED_TAXI) {
            setMessageText(activity.getString(R.string.driver_asked_to_call));
            setPositiveButton(activity.getString(R.string.ok), null);
            return;
        }
        setMessageText(activity.getString(R.string.generic_call_dialog_text, phoneNumber));
        setPositiveButton(activity.getString(R.string.call_driver_positive), (d, which) -> {
            onCall.call(phoneNumber);
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
        });
        setNegativeButton(activity.getString(R.string.cancel), null);
    }
}
