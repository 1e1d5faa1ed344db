package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.infra.entity.announcement.Announcement;

/**
 * Shows the backend's announcement about a change of the number of passengers; its positive button
 * accepts the change, its negative one (or closing it) declines it.
 */
public class PassengerUpdateDialog extends AnnouncementDialog {

    public PassengerUpdateDialog(@NonNull Activity activity, AnnouncementDialogs.Presenter kind, Announcement announcement,
                                 @NonNull PassengerCountDialog.Listener listener) {
        super(activity, kind, announcement, new AnnouncementDialogs.ResultCallback() {
            @Override
            public void onConfirm() {
                listener.onAccept();
            }

            @Override
            public void onCancel() {
                listener.onDecline();
            }
        });
    }
}
