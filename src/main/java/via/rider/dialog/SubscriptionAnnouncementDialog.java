package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.interfaces.ActionCallback;

/**
 * The announcement offering a ride pass (subscription) when a booking needs one; the listener
 * hears the action of the button pressed (e.g. open the subscription form).
 */
public class SubscriptionAnnouncementDialog extends AnnouncementDialog {

    public SubscriptionAnnouncementDialog(@NonNull Activity activity, Announcement announcement, @NonNull ActionCallback<AnnouncementButtonAction> onButton) {
        super(activity, announcement, null, null, onButton);
    }
}
