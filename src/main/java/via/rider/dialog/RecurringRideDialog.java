package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tcl.lyon.R;
import via.rider.components.ProposalView;
import via.rider.frontend.response.PrescheduledRideResponse;
import via.rider.infra.interfaces.ActionCallback;

/**
 * Tells the rider the repeating ride is booked and offers to book the way back; the listener
 * hears the choice.
 */
public class RecurringRideDialog extends ProposalView {

    public enum RecurringRideAction {
        BOOK_RETURN,
        DISMISS
    }

    @Nullable
    private ActionCallback<RecurringRideAction> actionListener;

    /**
     * @param offerReturn whether the rider is offered to book the way back
     */
    public RecurringRideDialog(@NonNull Activity activity, PrescheduledRideResponse response, boolean offerReturn) {
        super(activity);
        setMessageText(activity.getString(R.string.recurring_ride_booked));
        if (offerReturn) {
            setPositiveButton(activity.getString(R.string.recurring_ride_book_return), (d, which) -> answer(RecurringRideAction.BOOK_RETURN));
            setNegativeButton(activity.getString(R.string.no_thanks), (d, which) -> answer(RecurringRideAction.DISMISS));
        } else {
            setPositiveButton(activity.getString(R.string.ok), (d, which) -> answer(RecurringRideAction.DISMISS));
        }
        setOnCancelListener(d -> answer(RecurringRideAction.DISMISS));
    }

    public void setActionListener(@Nullable ActionCallback<RecurringRideAction> actionListener) {
        this.actionListener = actionListener;
    }

    private void answer(RecurringRideAction action) {
        if (actionListener != null) {
            actionListener.call(action);
        }
    }
}
