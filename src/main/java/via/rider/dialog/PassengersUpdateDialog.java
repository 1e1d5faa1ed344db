package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.infra.entity.announcement.Announcement;

/**
 * The answer to a request to change the number of passengers (possible or not), as the backend's
 * announcement tells it; accepted or declined like {@link PassengerUpdateDialog}.
 */
public class PassengersUpdateDialog extends PassengerUpdateDialog {

    public PassengersUpdateDialog(@NonNull Activity activity, AnnouncementDialogs.Presenter type, Announcement announcement,
                                  @NonNull PassengerCountDialog.Listener listener) {
        super(activity, type, announcement, listener);
    }
}
