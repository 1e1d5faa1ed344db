/*
 * Checks that each row of the photo options dialog, built from the photo_options_delete array,
 * shows that array's text, starts its own listener callback and closes the dialog. Rows are
 * clicked from last to first, on a fresh dialog each time. The expected order remove, gallery,
 * camera therefore ties each callback to its row index rather than to the order of clicks.
 */
package via.rider.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tcl.lyon.R;

/**
 * The profile photo options: the list shown and the action each row starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoOptionsDialogTest {

    @Test
    public void eachRowStartsItsOptionAndClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] items = activity.getResources().getStringArray(R.array.photo_options_delete);
        List<String> chosen = new ArrayList<>();
        PhotoOptionsDialog.PhotoOptionsListener listener = new PhotoOptionsDialog.PhotoOptionsListener() {
            @Override
            public void onCamera() {
                chosen.add("camera");
            }

            @Override
            public void onGallery() {
                chosen.add("gallery");
            }

            @Override
            public void onRemovePhoto() {
                chosen.add("remove");
            }
        };
        // Counting down from 2 touches rows 2, 1 and 0, so the array must have at least three
        // entries.
        for (int row = 2; row >= 0; row--) {
            PhotoOptionsDialog dialog = new PhotoOptionsDialog(activity, items, listener);
            dialog.display();
            // The first child of the content view is the container holding one TextView per row,
            // in array order.
            ViewGroup list = (ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content);
            ViewGroup rows = (ViewGroup) list.getChildAt(0);
            assertEquals(items[row], ((TextView) rows.getChildAt(row)).getText().toString());
            rows.getChildAt(row).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(Arrays.asList("remove", "gallery", "camera"), chosen);
    }
}
