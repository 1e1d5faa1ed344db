/*
 * Drives the profile-photo flow end to end against the backend that StandInBackendRule serves. The
 * map's menu opens the profile screen, and the avatar's option dialog starts either a gallery pick
 * or a camera capture. The picked image goes through CropImageActivity, and the cropped result is
 * stored per rider in UserPhotoRepository. Activity results are delivered by hand with
 * receiveResult, so each test takes the started intents in the order the app starts them: the
 * source intent first, then the crop intent. chooseOption serves both tests and asserts the
 * dialog's row count, which is how they tell the no-photo menu from the has-photo menu.
 */
package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import tcl.lyon.R;
import via.rider.activities.MapActivity;
import via.rider.activities.ProfileActivity;
import via.rider.model.MenuFeature;
import via.rider.model.UserPhoto;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.testing.StandInBackendRule;

/**
 * The profile photo: opened from the map's menu, the rider picks a picture from the gallery, it is
 * cropped square and kept for the rider, and later removed.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoJobTest {

    /**
     * The rule supplies the backend and the signed-in rider whose id keys the stored photo.
     */
    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** Taps the photo, says yes to the permissions if asked, and taps the option row. */
    private static void chooseOption(ProfileActivity profile, int row, int rows) {
        // Tapping the avatar may first trigger a runtime permission request before the dialog, and
        // the branch below answers it.
        profile.findViewById(R.id.ivAvatar).performClick();
        // Only a recorded request leads to a grant; with none, asked stays null and the dialog is
        // expected straight away.
        String[] asked = shadowOf(profile).getLastRequestedPermission() == null ? null
                : shadowOf(profile).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            shadowOf(profile.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Every requested permission is reported granted under request code 8, after the
            // shadow application has granted them, so both the app's own check and its result
            // callback see consent.
            profile.onRequestPermissionsResult(8, asked, granted);
        }
        // Idling the main looper lets the dialog post and show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The option rows are the children of the first view inside the dialog's content frame, so
        // this depends on the dialog's layout keeping the list there.
        ViewGroup list = (ViewGroup) ((ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        // Two rows mean there is no photo yet (camera, gallery); three rows add the removal row.
        assertEquals(rows, list.getChildCount());
        list.getChildAt(row).performClick();
        // Idles again so the click's work, such as starting an activity or deleting the photo, is
        // done before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedSquareKeptForTheRiderAndRemoved() throws Exception {
        MapActivity map = MapRideJobsTest.signedInMap().get();
        map.onMenuItemSelected(MenuFeature.EDIT_PROFILE, null);
        Intent opened = SupportAndSharingJobsTest.nextStarted(map);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, opened).setup().get();
        // The signed-in rider's id is the key the stored photo is looked up by.
        long riderId = new CredentialsRepository(profile).getCredentials().get().getId();

        // the gallery hands back a 300 x 200 picture
        chooseOption(profile, 1, 2);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // A real PNG file is written so the cropper has something it can decode; at 300 wide by
        // 200 high, the square crop side is 200.
        File picture = new File(profile.getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the profile the gallery's answer as if the pick returned the file's Uri.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // the cropper crops it and its result comes back to the profile
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Setting up the cropper with the profile's crop intent produces its result, which is then
        // passed back to the profile unchanged.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        UserPhoto kept = new UserPhotoRepository(profile).getUserPhotoById(riderId);
        Uri croppedUri = CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).g();
        // The stored path is the string form of the cropped Uri, not the path of the gallery file.
        assertEquals(croppedUri.toString(), kept.getPath());
        Bitmap cropped = BitmapFactory.decodeFile(croppedUri.getPath());
        // Cropping 300 x 200 square keeps the shorter side, giving 200 x 200.
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());

        // with a photo the options offer its removal
        chooseOption(profile, 2, 3);
        assertNull(new UserPhotoRepository(profile).getUserPhotoById(riderId));
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedSquareAndKeptForTheRider() throws Exception {
        MapActivity map = MapRideJobsTest.signedInMap().get();
        map.onMenuItemSelected(MenuFeature.EDIT_PROFILE, null);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, SupportAndSharingJobsTest.nextStarted(map)).setup().get();
        long riderId = new CredentialsRepository(profile).getCredentials().get().getId();

        // the device's storage is there; the camera writes a 240 x 320 photo where the app asked it to
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chooseOption(profile, 0, 2);
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Plays the camera's part by writing the photo through the content resolver to the output
        // Uri the app put in the capture intent.
        try (OutputStream out = profile.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The capture result carries no data intent, so the app has to read the photo from its own
        // output Uri.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The crop must have succeeded before its result is forwarded.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Uri croppedUri = CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).g();
        assertEquals(croppedUri.toString(), new UserPhotoRepository(profile).getUserPhotoById(riderId).getPath());
        Bitmap cropped = BitmapFactory.decodeFile(croppedUri.getPath());
        // Cropping 240 x 320 square keeps the shorter side, giving 240 x 240.
        assertEquals(240, cropped.getWidth());
        assertEquals(240, cropped.getHeight());
    }
}
