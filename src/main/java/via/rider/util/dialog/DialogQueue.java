/*
 * Shows ProposalView dialogs one at a time per activity. Dialogs that are waiting sit in a queue
 * owned by the ActionItem activity, and each dialog's dismiss listener removes it from the head
 * and shows the next one.
 */
package via.rider.util.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Queue;

import via.rider.activities.ActionItem;
import via.rider.components.ProposalView;
import via.rider.infra.utils.Optional;

public class DialogQueue {

    public void enqueueDialog(@Nullable Activity activityRef, @NonNull ProposalView dialog) {
        if (activityRef == null) return;
        final Queue<ProposalView> dialogQueue = getDialogQueue(activityRef);

        // Checked before the offer at the end, so a dialog shows at once only when nothing is
        // queued ahead of it.
        if(dialogQueue.isEmpty()) {
            dialog.show();
        }

        dialog.setOnDismissListener(d -> {
            if(dialogQueue.peek() == d) dialogQueue.poll();

            if (!dialogQueue.isEmpty()) {
                if (activityRef.isFinishing()) return;

                Optional nextDialog = Optional.of(dialogQueue.peek());
                if (nextDialog.isPresent()) {
                    ((ProposalView) nextDialog.get()).show();
                }
            }
        });

        dialogQueue.offer(dialog);
    }

    private Queue<ProposalView> getDialogQueue(@NonNull Activity activityRef) {
        // Only ActionItem activities hold a queue; any other activity makes enqueueDialog throw.
        if (!(activityRef instanceof ActionItem)) {
            throw new RuntimeException(activityRef.getLocalClassName() + " is null");
        }
        return ((ActionItem)activityRef).getDialogQueue();
    }

}
