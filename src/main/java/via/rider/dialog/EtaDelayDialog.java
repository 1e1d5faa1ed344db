/*
 * Shows the given late-ride message, with no title, and a single okay button whose press runs no
 * action of its own.
 */
package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import tcl.lyon.R;
import via.rider.components.ProposalView;
import via.rider.frontend.booking.ride.RideSupplier;

/**
 * Tells the rider that the ride will be late.
 */
public class EtaDelayDialog extends ProposalView {

    public EtaDelayDialog(@NonNull Activity activity, String message, RideSupplier rideSupplier) {
        super(activity);
        setMessageText(message);
        setPositiveButton(activity.getString(R.string.okay), null);
    }
}
