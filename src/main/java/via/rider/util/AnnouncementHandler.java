package via.rider.util;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.util.List;

import tcl.lyon.R;
import via.rider.analytics.model.Screen;
import via.rider.components.ProposalView;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.ConfirmationDialog;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

/**
 * Shows the announcement that the server sends with an error, in place of the generic error
 * dialog: its title and body, its first button as the positive answer and its second, if any, as
 * the negative one. Returns false when there is no valid announcement to show.
 */
public final class AnnouncementHandler {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(AnnouncementHandler.class);

    private AnnouncementHandler() {
    }

    public static boolean handle(Activity activity, APIError error, ConfirmationDialog.Listener listener) {
        return show(activity, error != null ? error.getAnnouncement() : null, listener::onPositive, listener::onNegative);
    }

    public static boolean handle(Activity activity, Announcement announcement, ConfirmationDialog.Listener listener,
                                 RelativeLayout progressLayout, Screen screen) {
        return show(activity, announcement, listener::onPositive, listener::onNegative);
    }

    public static boolean handle(Activity activity, Announcement announcement, AnnouncementDialog.AnnouncementCallback callback,
                                 RelativeLayout progressLayout, Screen screen) {
        return show(activity, announcement, callback::onPositive, callback::onNegative);
    }

    private static boolean show(Activity activity, Announcement announcement, Runnable onPositive, Runnable onNegative) {
        if (announcement == null || !announcement.isValid() || activity.isFinishing()) {
            return false;
        }
        LOGGER.debug("Showing announcement: " + announcement.getTitle());
        ProposalView dialog = new ProposalView(activity);
        dialog.setTitleText(announcement.getTitle());
        dialog.setMessageText(announcement.getBody());
        dialog.setDismissible(false);
        List<AnnouncementButton> buttons = announcement.getButtons();
        String positiveLabel = buttons != null && !buttons.isEmpty() ? buttons.get(0).getLabel() : activity.getString(R.string.ok);
        dialog.setPositiveButton(positiveLabel, (d, which) -> onPositive.run());
        if (buttons != null && buttons.size() > 1) {
            dialog.setNegativeButton(buttons.get(1).getLabel(), (d, which) -> onNegative.run());
        }
        DialogUtils.showDialog(activity, dialog);
        return true;
    }
}
