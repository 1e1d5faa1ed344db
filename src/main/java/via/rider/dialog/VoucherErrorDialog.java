package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.interfaces.ActionCallback;

/**
 * The announcement shown when a voucher cannot pay for the ride; the listener hears the action of
 * the button pressed (e.g. open the promo codes or the billing page).
 */
public class VoucherErrorDialog extends AnnouncementDialog {

    public VoucherErrorDialog(@NonNull Activity activity, Announcement announcement, @NonNull ActionCallback<AnnouncementButtonAction> onButton) {
        super(activity, announcement, null, null, onButton);
    }
}
