package via.rider.config;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Decides what the pickup info window shows.
 */
public class PickupInfoHelper {

    private static final PickupInfoHelper INSTANCE = new PickupInfoHelper();

    private PickupInfoHelper() {
    }

    public static PickupInfoHelper getInstance() {
        return INSTANCE;
    }

    /** The pickup info shows its loading state while the ETA view has no text yet. */
    public boolean shouldShowLoading(Context context, TextView etaTextView) {
        return etaTextView == null || TextUtils.isEmpty(etaTextView.getText());
    }
}
