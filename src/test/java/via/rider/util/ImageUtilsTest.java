/*
 * Tests ImageUtils.cropImage by catching the intent and request code it hands to a lambda, so
 * nothing is launched by the call itself. The first test writes a 40 by 20 PNG and passes its file
 * uri. It then starts the activity named in the caught intent under Robolectric and checks that
 * the image in its result is square. The second test checks that a null uri reaches the lambda not
 * at all.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A picked photo goes through the crop screen before it becomes the rider's picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    /**
     * A fresh folder for each test, removed afterwards, so photo.png never carries over between
     * runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cropsAPickedPhotoToASquare() throws Exception {
        File photo = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A deliberately non-square source: a 40 by 20 image can only come back square if the
            // crop screen changed its shape. PNG is lossless, so the quality argument of 100 has
            // no effect.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity activity = Robolectric.setupActivity(Activity.class);
        // One-element arrays because the lambda may only capture effectively final locals; the
        // callback writes into their single slots.
        Intent[] launched = new Intent[1];
        int[] requestCode = new int[1];
        ImageUtils.cropImage(activity, Uri.fromFile(photo), (intent, code) -> {
            launched[0] = intent;
            requestCode[0] = code;
        });
        // cropImage must use the crop library's own request code, the one its result handling is
        // keyed on.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, requestCode[0]);

        // the crop screen runs with the intent and hands back its result
        Activity cropScreen = Robolectric.buildActivity(screenOf(launched[0]), launched[0]).setup().get();
        // The shadow exposes the code and intent the crop screen passed to setResult while it ran
        // through setup().
        ShadowActivity shadow = shadowOf(cropScreen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri cropped = CropImage.getActivityResult(shadow.getResultIntent()).g();
        Bitmap result = BitmapFactory.decodeFile(cropped.getPath());
        // Equal sides show the crop produced a square from the 40 by 20 source; the exact size is
        // not checked.
        assertEquals(result.getWidth(), result.getHeight());
    }

    @Test
    public void noPhotoStartsNoCrop() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Intent[] launched = new Intent[1];
        // With a null uri the lambda must never run, so launched[0] keeps its initial null.
        ImageUtils.cropImage(activity, null, (intent, code) -> launched[0] = intent);
        assertNull(launched[0]);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenOf(Intent intent) throws ClassNotFoundException {
        // Loads the class named by the intent's explicit component so buildActivity can create
        // that exact screen. An intent without a component would fail here with a
        // NullPointerException. The cast is unchecked because Class.forName returns Class<?>.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
