package via.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import androidx.annotation.NonNull;

/**
 * Base of the app's dialogs: a window without a system title that can be closed safely whether or
 * not it is on screen.
 */
public class ViaDialog extends Dialog {

    public ViaDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Dismisses the dialog if it is on screen; does nothing otherwise.
     */
    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Closes the dialog: the same as {@link #dismissDialog()}.
     */
    public void close() {
        dismissDialog();
    }
}
