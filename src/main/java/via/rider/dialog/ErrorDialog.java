package via.rider.dialog;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tcl.lyon.R;
import via.rider.frontend.booking.van.VanInfo;

/**
 * The boarding pass popup of a ride: the pass and the van's QR code. It remembers whether it has
 * popped up already, so a pass pops up once.
 */
public class ErrorDialog extends BoardingPassDialog {

    private boolean shown;

    public ErrorDialog(@NonNull Activity activity) {
        super(activity);
        setPositiveButton(activity.getString(R.string.ok), null);
    }

    /**
     * @param boardingPass the pass the heartbeat brought
     * @param vanInfo      the van of the ride; its QR code is shown
     */
    public void setBoardingPass(@Nullable Object boardingPass, @Nullable VanInfo vanInfo) {
        String qrCode = vanInfo != null && vanInfo.getQrCode() != null ? String.valueOf(vanInfo.getQrCode()) : null;
        setMessageText(TextUtils.isEmpty(qrCode) ? String.valueOf(boardingPass) : qrCode);
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /**
     * Shows the pass, full size when expanded.
     */
    public void show(boolean expanded) {
        show();
        setExpanded(expanded);
    }
}
