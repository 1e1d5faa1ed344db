/*
 * Turns a server announcement into a dialog, or reports false so the caller can show its own
 * error. The three public handle overloads only adapt their caller's positive and negative
 * callbacks into Runnables for show. show builds a ProposalView and displays it through
 * DialogUtils. A tapped button first runs the caller's callback. openOffer then reads the action
 * attached to that same button and may open the credit or pass screen.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;

import java.util.List;

import tcl.lyon.R;
import via.rider.activities.MapActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.analytics.model.Screen;
import via.rider.components.ProposalView;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.ConfirmationDialog;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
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

    /**
     * A null error counts as no announcement, so the method returns false. The listener must not
     * be null, because the method references throw as soon as they are created.
     */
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
        // Returns false before anything is built when the announcement is missing, fails its own
        // isValid check, or the activity is already finishing, so no dialog is attached to a
        // closing screen.
        if (announcement == null || !announcement.isValid() || activity.isFinishing()) {
            return false;
        }
        LOGGER.debug("Showing announcement: " + announcement.getTitle());
        ProposalView dialog = new ProposalView(activity);
        dialog.setTitleText(announcement.getTitle());
        dialog.setMessageText(announcement.getBody());
        dialog.setDismissible(false);
        List<AnnouncementButton> buttons = announcement.getButtons();
        // Example: buttons [A, B] give positive A and negative B, and [A] gives only positive A. A
        // null or empty list gives a single button labelled with the app's ok string.
        String positiveLabel = buttons != null && !buttons.isEmpty() ? buttons.get(0).getLabel() : activity.getString(R.string.ok);
        dialog.setPositiveButton(positiveLabel, (d, which) -> {
            // The caller's callback runs before any offer screen opens.
            onPositive.run();
            openOffer(activity, buttons, 0);
        });
        // With fewer than two buttons no negative button is set, so onNegative never runs.
        if (buttons != null && buttons.size() > 1) {
            dialog.setNegativeButton(buttons.get(1).getLabel(), (d, which) -> {
                onNegative.run();
                openOffer(activity, buttons, 1);
            });
        }
        DialogUtils.showDialog(activity, dialog);
        return true;
    }

    /**
     * A tapped button that offers ride credit or a pass opens that screen; from the map, as the
     * map's own buttons open it (for the result it shows).
     */
    private static void openOffer(Activity activity, List<AnnouncementButton> buttons, int index) {
        // The bounds check is needed because the positive button exists even when the list is null
        // or empty; in that case the action is null and nothing opens.
        AnnouncementButtonAction action = buttons != null && buttons.size() > index ? buttons.get(index).getAction() : null;
        // Calling equals on the constant lets a null action fall through both branches, and any
        // other action opens nothing.
        if (AnnouncementButtonAction.OPEN_PURCHASE_CREDIT.equals(action)) {
            // On the map, the map's own start method is used with a null argument; any other
            // activity gets a plain intent to the screen.
            if (activity instanceof MapActivity) {
                ((MapActivity) activity).startBuyRidesActivity(null);
            } else {
                activity.startActivity(new Intent(activity, RideCreditActivity.class));
            }
        } else if (AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM.equals(action)) {
            if (activity instanceof MapActivity) {
                ((MapActivity) activity).startViaPassActivity(null);
            } else {
                activity.startActivity(new Intent(activity, ViaPassActivity.class));
            }
        }
    }
}
