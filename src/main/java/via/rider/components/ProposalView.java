package via.rider.components;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tcl.lyon.R;

/**
 * The app's message dialog: an optional title, a message and up to two buttons. DialogUtils builds
 * it and DialogQueue shows one at a time. Pressing a button runs its listener (if any) and
 * dismisses the dialog.
 */
public class ProposalView extends ViaAlertDialog {

    private final TextView titleText;
    private final TextView messageText;
    private final Button positiveButton;
    private final Button negativeButton;

    public ProposalView(@NonNull Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_message);
        titleText = findViewById(R.id.dialog_title);
        messageText = findViewById(R.id.dialog_message);
        positiveButton = findViewById(R.id.dialog_positive);
        negativeButton = findViewById(R.id.dialog_negative);
    }

    public void setTitleText(@Nullable String title) {
        titleText.setText(title);
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessageText(@Nullable String message) {
        messageText.setText(message);
    }

    /**
     * @param dismissible whether back and a tap outside close the dialog
     */
    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
    }

    public void setPositiveButton(String text, @Nullable DialogInterface.OnClickListener listener) {
        bindButton(positiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeButton(String text, @Nullable DialogInterface.OnClickListener listener) {
        bindButton(negativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * Takes the dialog off the screen (as a button press would, without running a listener).
     */
    public void dismissPanel() {
        dismissDialog();
    }

    private void bindButton(Button button, String text, @Nullable DialogInterface.OnClickListener listener, int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
            dismissDialog();
        });
    }
}
