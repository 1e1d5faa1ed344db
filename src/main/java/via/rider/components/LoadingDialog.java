package via.rider.components;

import android.content.Context;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

/**
 * A dialog that only shows a loader, for work the rider waits on.
 */
public class LoadingDialog extends ViaDialog {

    public LoadingDialog(@NonNull Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
