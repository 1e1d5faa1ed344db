package via.rider.dialog;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import tcl.lyon.R;
import via.rider.components.ViaDialog;

/**
 * Lists the profile photo options (R.array.photo_options_create / photo_options_delete): the first
 * item takes a photo, the second picks one from the gallery, the third removes the photo. A tap
 * closes the dialog and tells the listener.
 */
public class PhotoOptionsDialog extends ViaDialog {

    /**
     * What the user picked in the dialog.
     */
    public interface OptionListener {
        void onCamera();

        void onGallery();

        void onRemovePhoto();
    }

    /**
     * The listener of the profile photo options.
     */
    public interface PhotoOptionsListener extends OptionListener {
    }

    public PhotoOptionsDialog(@NonNull Activity activity, @NonNull String[] items, @NonNull OptionListener listener) {
        super(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            TextView option = new TextView(activity);
            option.setText(items[i]);
            option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            option.setTextColor(ContextCompat.getColor(activity, R.color.dark_text));
            option.setPadding(padding, padding, padding, padding);
            option.setOnClickListener(v -> {
                dismissDialog();
                if (index == 0) {
                    listener.onCamera();
                } else if (index == 1) {
                    listener.onGallery();
                } else {
                    listener.onRemovePhoto();
                }
            });
            list.addView(option);
        }
        setContentView(list);
    }

    public void display() {
        show();
    }
}
