/*
 * Builds the whole dialog in the constructor. Three public constructors feed one private
 * constructor, which sets dismissibility from the presenter, fills the title and body, and wires
 * each button to answer. answer reports first to the button listener and then to the result
 * callback. A cancel reaches only the result callback, while the close listener fires from onStop.
 * Type and AnnouncementOption only hold named presenters, and every one shown is built as not
 * dismissible.
 */
package via.rider.dialog;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import tcl.lyon.R;
import via.rider.components.ProposalView;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;

/**
 * Shows an announcement from the backend: its title, its body and its buttons (at most two). A
 * button whose action dismisses becomes the negative button, any other the positive one; without
 * buttons there is a single OK. Pressing a button tells the button listener its action and the
 * result callback whether it confirmed; closing the dialog tells the close listener.
 */
public class AnnouncementDialog extends ProposalView {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(AnnouncementDialog.class);

    /**
     * How announcements of each kind are presented.
     */
    public static final class Type {
        public static final AnnouncementDialogs.Presenter PASSENGERS_UPDATE_POSSIBLE = new AnnouncementDialogs.Presenter("passengers_update_possible", false);
        public static final AnnouncementDialogs.Presenter PASSENGERS_UPDATE_IMPOSSIBLE = new AnnouncementDialogs.Presenter("passengers_update_impossible", false);
        public static final AnnouncementDialogs.Presenter SKIP_BILLING_PURCHASE = new AnnouncementDialogs.Presenter("skip_billing_purchase", false);

        private Type() {
        }
    }

    /**
     * How the announcements offered while booking are presented.
     */
    public static final class AnnouncementOption {
        public static final AnnouncementDialogs.Presenter SKIP_BILLING_PROPOSAL = new AnnouncementDialogs.Presenter("skip_billing_proposal", false);

        private AnnouncementOption() {
        }
    }

    /**
     * A result callback told in the announcement's own terms: its positive or negative button.
     */
    public interface AnnouncementCallback extends AnnouncementDialogs.ResultCallback {
        void onPositive();

        void onNegative();

        @Override
        default void onConfirm() {
            onPositive();
        }

        @Override
        default void onCancel() {
            onNegative();
        }
    }

    /**
     * Any of these three may be null; every use checks first, so a dialog built without one simply
     * reports nothing there.
     */
    @Nullable
    private final AnnouncementDialogs.ResultCallback resultCallback;
    @Nullable
    private final ActionCallback<AnnouncementButtonAction> buttonListener;
    @Nullable
    private final View.OnClickListener onClose;

    /**
     * The argument order differs between constructors: here the announcement comes before the
     * presenter, in the next constructor the presenter comes first.
     */
    public AnnouncementDialog(@NonNull Activity activity, @Nullable Announcement announcement, @Nullable AnnouncementDialogs.Presenter presenter) {
        this(activity, presenter, announcement, null, null, null);
    }

    public AnnouncementDialog(@NonNull Activity activity, @Nullable AnnouncementDialogs.Presenter presenter, @Nullable Announcement announcement,
                              @Nullable AnnouncementDialogs.ResultCallback resultCallback) {
        this(activity, presenter, announcement, resultCallback, null, null);
    }

    /**
     * Has no result callback, so a button press reaches only buttonListener and closing reaches
     * only onClose.
     */
    public AnnouncementDialog(@NonNull Activity activity, @Nullable Announcement announcement, @Nullable AnnouncementDialogs.Presenter presenter,
                              @Nullable View.OnClickListener onClose, @Nullable ActionCallback<AnnouncementButtonAction> buttonListener) {
        this(activity, presenter, announcement, null, onClose, buttonListener);
    }

    private AnnouncementDialog(@NonNull Activity activity, @Nullable AnnouncementDialogs.Presenter presenter, @Nullable Announcement announcement,
                               @Nullable AnnouncementDialogs.ResultCallback resultCallback, @Nullable View.OnClickListener onClose,
                               @Nullable ActionCallback<AnnouncementButtonAction> buttonListener) {
        super(activity);
        this.resultCallback = resultCallback;
        this.buttonListener = buttonListener;
        LOGGER.debug("AnnouncementDialog: " + (presenter != null ? presenter.getName() : "announcement"));
        // With no presenter the dialog may be closed freely; otherwise the presenter's flag
        // decides, e.g. PASSENGERS_UPDATE_POSSIBLE is built with false.
        setDismissible(presenter == null || presenter.isDismissible());
        if (announcement != null) {
            setTitleText(announcement.getTitle());
            setMessageText(announcement.getBody());
        }
        List<AnnouncementButton> buttons = announcement != null ? announcement.getButtons() : null;
        // No announcement, a null list or an empty list all give a lone OK that reports no action
        // but still confirms.
        if (buttons == null || buttons.isEmpty()) {
            setPositiveButton(activity.getString(R.string.ok), (d, which) -> answer(null, true));
        } else {
            boolean positiveTaken = false;
            // Only the first two buttons are read. The first confirming button takes the positive
            // slot. A second confirming button goes to the negative slot but still reports
            // confirmed, since confirms is passed as it is. For example, actions [DISMISS, X] put
            // DISMISS on the negative button (cancel) and X on the positive one (confirm).
            for (int i = 0; i < Math.min(2, buttons.size()); i++) {
                AnnouncementButton button = buttons.get(i);
                boolean confirms = !isDismissAction(button.getAction());
                if (confirms && !positiveTaken) {
                    positiveTaken = true;
                    setPositiveButton(button.getLabel(), (d, which) -> answer(button.getAction(), true));
                } else {
                    setNegativeButton(button.getLabel(), (d, which) -> answer(button.getAction(), confirms));
                }
            }
        }
        // A cancel tells only the result callback; the button listener hears nothing because there
        // is no action to report.
        setOnCancelListener(d -> {
            if (resultCallback != null) {
                resultCallback.onCancel();
            }
        });
        this.onClose = onClose;
    }

    /**
     * Tells the close listener once the dialog has left the screen (its dismiss listener is the
     * dialog queue's).
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (onClose != null) {
            // The listener receives a null view, so it must not rely on its argument.
            onClose.onClick(null);
        }
    }

    /**
     * Reports the action first, skipped when null as for the lone OK, and then the confirm or
     * cancel outcome.
     */
    private void answer(@Nullable AnnouncementButtonAction action, boolean confirmed) {
        if (buttonListener != null && action != null) {
            buttonListener.call(action);
        }
        if (resultCallback != null) {
            if (confirmed) {
                resultCallback.onConfirm();
            } else {
                resultCallback.onCancel();
            }
        }
    }

    /**
     * A null action matches none of the three, so the constructor treats a button without an
     * action as confirming.
     */
    static boolean isDismissAction(@Nullable AnnouncementButtonAction action) {
        return action == AnnouncementButtonAction.DISMISS
                || action == AnnouncementButtonAction.ESTIMATE_DISMISS
                || action == AnnouncementButtonAction.UPDATE_IMPOSSIBLE_DISMISS;
    }
}
