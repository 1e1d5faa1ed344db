package via.rider.dialog;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import tcl.lyon.R;
import via.rider.components.ViaDialog;
import via.rider.frontend.booking.ride.RideFeedbackOptions;

/**
 * Asks what went wrong on the ride: one row for each feedback option. Tapping an option marks it
 * and tells the listener; the rows take no other tap until the selection is reset. The close row
 * tells the listener the rider is done.
 */
public class ProgressDialog extends ViaDialog {

    public interface SuggestionListener {
        void onSuggestionClicked(String suggestion);

        void onDialogDismissed();
    }

    private final List<TextView> rows = new ArrayList<>();

    public ProgressDialog(@NonNull Activity activity, @NonNull RideFeedbackOptions options, @NonNull SuggestionListener listener) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        if (options.getOptions() != null) {
            for (String option : options.getOptions()) {
                TextView row = new TextView(activity);
                row.setText(option);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setTextColor(ContextCompat.getColorStateList(activity, R.color.mid_dark_text));
                row.setPadding(padding, padding, padding, padding);
                row.setOnClickListener(v -> {
                    row.setSelected(true);
                    setRowsEnabled(false);
                    listener.onSuggestionClicked(option);
                });
                rows.add(row);
                content.addView(row);
            }
        }
        TextView close = new TextView(activity);
        close.setText(R.string.dismiss);
        close.setTextColor(ContextCompat.getColor(activity, R.color.mid_text));
        close.setPadding(padding, padding, padding, padding);
        close.setOnClickListener(v -> listener.onDialogDismissed());
        content.addView(close);
        setContentView(content);
    }

    private void setRowsEnabled(boolean enabled) {
        for (TextView row : rows) {
            row.setEnabled(enabled);
        }
    }

    /**
     * Unmarks the option tapped and lets the rows take taps again.
     */
    public void resetSelection() {
        for (TextView row : rows) {
            row.setSelected(false);
        }
        setRowsEnabled(true);
    }

    /**
     * Back to the state the dialog was shown in.
     */
    public void resetState() {
        resetSelection();
    }
}
