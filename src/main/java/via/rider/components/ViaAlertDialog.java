package via.rider.components;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A dialog that tells the user something and offers buttons to answer it.
 */
public class ViaAlertDialog extends ViaDialog {

    public ViaAlertDialog(@NonNull Context context) {
        super(context);
    }
}
