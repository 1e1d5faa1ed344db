/*
 * Builds the ride-choice dialog in one static call and reports the outcome through a
 * SelectionListener. The factory fills a vertical white layout with one tappable row per ride and
 * sets a cancel listener that calls onClose. A row tap removes that listener, dismisses the dialog
 * and then calls onSelected.
 */
package via.rider.dialog;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import tcl.lyon.R;
import via.rider.components.ViaDialog;
import via.rider.frontend.booking.area.PaymentMethodMap;
import via.rider.frontend.booking.location.ActiveProposal;
import via.rider.frontend.booking.ride.RideInfo;

/**
 * Lets the rider choose one of several rides for the pickup or the dropoff being set: one row for
 * each; choosing tells the listener the ride, closing the dialog tells it none was chosen.
 */
public class PromptDialog extends ViaDialog {

    public interface SelectionListener {
        void onSelected(RideInfo rideInfo, ActiveProposal type);

        void onClose();
    }

    private PromptDialog(@NonNull Activity activity) {
        super(activity);
    }

    /**
     * The constructor is private, so this is the only way in. An empty list gives no rows, which
     * leaves cancel and onClose as the only outcome.
     */
    public static PromptDialog create(@NonNull Activity activity, @NonNull List<RideInfo> rides, ActiveProposal type,
                                      PaymentMethodMap paymentMethodMap, @NonNull SelectionListener listener) {
        PromptDialog dialog = new PromptDialog(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        // 16dp converted to pixels for the current screen density and truncated, e.g. 32 px at
        // density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        for (int i = 0; i < rides.size(); i++) {
            RideInfo ride = rides.get(i);
            TextView row = new TextView(activity);
            // Rows are labelled by 1-based position, so the first ride's row is formatted with 1.
            row.setText(activity.getString(R.string.prompt_ride_option, i + 1));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(ContextCompat.getColor(activity, R.color.dark_text));
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(v -> {
                // Cleared before dismissing so that, once a ride is chosen, a cancel of this
                // dialog no longer calls onClose as well.
                dialog.setOnCancelListener(null);
                dialog.dismissDialog();
                listener.onSelected(ride, type);
            });
            content.addView(row);
        }
        dialog.setContentView(content);
        dialog.setOnCancelListener(d -> listener.onClose());
        return dialog;
    }
}
