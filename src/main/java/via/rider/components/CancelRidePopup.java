package via.rider.components;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The popup that asks whether to cancel the ride.
 */
public class CancelRidePopup extends ViaDialog {

    public CancelRidePopup(@NonNull Context context) {
        super(context);
    }
}
