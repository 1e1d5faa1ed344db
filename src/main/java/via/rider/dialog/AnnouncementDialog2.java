package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.infra.entity.announcement.Announcement;

/**
 * An announcement shown over the map (e.g. a delay of the ride); the listener hears when the rider
 * has closed it, whichever button closed it.
 */
public class AnnouncementDialog2 extends AnnouncementDialog {

    /**
     * Told when the rider has closed the announcement.
     */
    public interface AnnouncementDialogListener {
        void onDismissed();
    }

    /**
     * Told when the rider has closed the announcement.
     */
    public interface Callback {
        void onDismissed();
    }

    public AnnouncementDialog2(@NonNull Activity activity, @Nullable Announcement announcement, @NonNull AnnouncementDialogListener listener) {
        super(activity, announcement, null, v -> listener.onDismissed(), null);
    }

    public AnnouncementDialog2(@NonNull Activity activity, @Nullable Announcement announcement, @NonNull Callback callback) {
        super(activity, announcement, null, v -> callback.onDismissed(), null);
    }
}
