package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.infra.entity.announcement.Announcement;

/**
 * Asks the rider to allow an action (e.g. the camera for scanning QR codes): confirming runs it,
 * dismissing leaves it.
 */
public class ActionDialog extends AnnouncementDialog {

    /**
     * How the action dialogs are presented.
     */
    public static final class Type {
        public static final AnnouncementDialogs.Presenter QR_CODE_PERMISSION = new AnnouncementDialogs.Presenter("qr_code_permission", true);

        private Type() {
        }
    }

    /**
     * Told whether the rider confirmed or dismissed the action.
     */
    public interface Listener extends AnnouncementDialogs.ResultCallback {
        void onDismiss();

        @Override
        default void onCancel() {
            onDismiss();
        }
    }

    public ActionDialog(@NonNull Activity activity, AnnouncementDialogs.Presenter presenter, Announcement announcement, Listener listener) {
        super(activity, presenter, announcement, listener);
    }
}
