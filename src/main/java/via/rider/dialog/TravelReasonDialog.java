/*
 * Builds the travel-reason dialog in its constructor and reports the result through a
 * DialogCallback. A vertical white layout gets a title row, then one tappable row per reason. A
 * cancel listener calls onClose, while a row tap removes that listener, dismisses the dialog and
 * passes BookingParams built from the reason's type to onTravelReason.
 */
package via.rider.dialog;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.List;

import tcl.lyon.R;
import via.rider.components.ViaDialog;
import via.rider.frontend.booking.ride.BookingParams;
import via.rider.frontend.response.TravelReasonDetails;

/**
 * Asks the reason of the trip before booking: one row for each reason; picking one hands the
 * booking its travel reason, closing the dialog tells the callback no reason was given.
 */
public class TravelReasonDialog extends ViaDialog {

    public interface DialogCallback {
        void onTravelReason(BookingParams params);

        void onClose();
    }

    /**
     * A null reasons list is allowed and leaves only the title row, so the rider can only cancel.
     */
    public TravelReasonDialog(@NonNull Activity activity, @Nullable String title, @Nullable List<TravelReasonDetails> reasons,
                              @NonNull DialogCallback callback) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        // 16dp converted to pixels for this screen's density and truncated, shared by the title
        // and every row.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(ContextCompat.getColor(activity, R.color.dark_text));
        titleView.setPadding(padding, padding, padding, padding);
        content.addView(titleView);
        if (reasons != null) {
            for (TravelReasonDetails reason : reasons) {
                TextView row = new TextView(activity);
                row.setText(reason.getTitle());
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setTextColor(ContextCompat.getColor(activity, R.color.scheduled_rides_text_color));
                row.setPadding(padding, padding, padding, padding);
                row.setOnClickListener(v -> {
                    // Removed before dismissing so that a chosen reason is not followed by an
                    // onClose from a later cancel.
                    setOnCancelListener(null);
                    dismissDialog();
                    // Only the reason's travel reason type reaches the booking; its title is used
                    // only as row text.
                    callback.onTravelReason(new BookingParams(reason.getTravelReasonType()));
                });
                content.addView(row);
            }
        }
        setContentView(content);
        setOnCancelListener(d -> callback.onClose());
    }
}
