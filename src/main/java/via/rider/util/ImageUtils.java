package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;

/**
 * Helpers for camera capture, gallery picking, cropping and resolving media paths. Callers supply
 * an IntentLauncher so that activity results return to their own component.
 */
public class ImageUtils {

    /**
     * Creates the image file used when taking a photo with in-apps camera.
     *
     * @param context context
     *
     * @return the image file
     */
    private static File createImageFile(Context context) throws IOException {
        File privateRootDir = ViaRiderApplication.getInstance().getFilesDir();

        // The current time in milliseconds fills the photo_name format. createTempFile also adds
        // random characters, so file names stay unique even within one millisecond.
        String fileName = String.format(context.getString(R.string.photo_name), System.currentTimeMillis());

        return File.createTempFile(fileName, ".jpg", privateRootDir);
    }

    /**
     * Creates a content uri for a new photo file.
     *
     * @param context context
     *
     * @return photo caputre uri, or null if the file could not be created
     */
    public static Uri getCaptureUri(Context context) {
        Uri uri = null;

        File capturePhotoFile;

        try {
            capturePhotoFile = createImageFile(context);
            // mkdirs is called on the file itself after createTempFile has already created it.
            capturePhotoFile.mkdirs();
            // The authority must match the FileProvider declared in the manifest; otherwise
            // getUriForFile throws IllegalArgumentException, which this catch does not handle.
            uri = FileProvider.getUriForFile(context, "tcl.lyon.fileprovider", capturePhotoFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * Gets mime type.
     *
     * @param url the url
     *
     * @return the mime type
     */
    public static String getMimeType(String url) {
        String mimeType = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        MimeTypeMap.getSingleton();
        return mimeType;
    }

    /**
     * Launch capture image intent.
     *
     * @param intentLauncher intent launcher
     *
     * @return the photo capture uri
     */
    public static Uri captureImage(Activity activity, Uri capturedImageUri, IntentLauncher intentLauncher) {
        // With external storage not mounted, nothing is launched and the capturedImageUri passed
        // in is returned unchanged.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            capturedImageUri = getCaptureUri(activity);
            Intent captureImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The read and write grants let the camera app write the photo to the content URI it
            // receives in EXTRA_OUTPUT.
            captureImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);

            if (intentLauncher != null && capturedImageUri != null) {
                intentLauncher.launch(captureImageIntent, 11);
            }
        }
        return capturedImageUri;
    }

    /**
     * Gets a path for the given content uri.
     *
     * @param context the context to use for content resolver
     * @param uri     the uri to resolve to file path
     *
     * @return the decoded uri string, unless the resolved path is a video, in which case the resolved path
     * (or uri.getPath() if resolving fails). return null if uri is null.
     */
    public static String getPathFromUri(Context context, Uri uri) {

        String path = null;

        if (uri != null) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // A missing column (-1) falls back to uri.getPath().
                    if (columnIndex >= 0) {
                        path = cursor.getString(columnIndex);
                    } else {
                        path = uri.getPath();
                    }
                } else {
                    path = uri.getPath();
                }
                cursor.close();
            } else {
                path = uri.getPath();
            }

            if (!TextUtils.isEmpty(path)) {
                String mimeType = getMimeType(path);
                // Only paths whose MIME type contains "video" keep the resolved file path; all
                // others, including unknown types, are replaced by the decoded URI string.
                if (mimeType == null || !mimeType.contains("video")) {
                    path = Uri.decode(uri.toString());
                }
            }
        }

        return path;
    }

    /**
     * Launches the image cropper for the given uri.
     *
     * @param context        the activity used to build the crop intent
     * @param uri            the image to crop
     * @param intentLauncher the intent launcher
     *
     */
    public static void cropImage(Activity context, Uri uri, IntentLauncher intentLauncher) {
        if (uri == null) {
            return;
        }

        CropImage.ActivityBuilder activityBuilder = CropImage.activity(uri);

        activityBuilder.a(true);
        // Request code 203 is used for the crop result; the activity's result handling must match
        // it.
        activityBuilder.a(1, 1);
        Intent startCropIntent = activityBuilder.getIntent(context);

        if (intentLauncher != null) {
            intentLauncher.launch(startCropIntent, 203);
        }

    }

    /**
     * Pick image from gallery.
     *
     * @param context        the context
     * @param intentLauncher the intent launcher
     */
    public static void pickImage(Activity context, IntentLauncher intentLauncher) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        if (intentLauncher != null) {
            intentLauncher.launch(pickIntent, 10);
        }

    }

    /**
     * Renders the view into a bitmap using the drawing cache.
     *
     * @param view the view to render
     *
     * @return the bitmap, or null if the drawing cache could not be built
     */
    public static Bitmap captureViewBitmap(final View view) {
        // The drawing cache is enabled for this call only; createBitmap copies it before the cache
        // is released, so the returned bitmap stays valid afterwards.
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        view.buildDrawingCache();

        // When the cache is null the method returns early, and caching is left enabled on the
        // view.
        if (view.getDrawingCache() == null) { // Could not build cache.
            return null;
        }

        Bitmap snapshot = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();

        return snapshot;
    }

    /**
     * The interface Intent launcher.
     */
    public interface IntentLauncher {
        /**
         * Launch.
         *
         * @param intent      the intent
         * @param requestCode the request code
         */
        void launch(Intent intent, int requestCode);
    }

}
