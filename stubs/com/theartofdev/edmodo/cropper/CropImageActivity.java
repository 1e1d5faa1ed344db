/*
 * Stand-in for the image cropper's com.theartofdev.edmodo.cropper.CropImageActivity: with no one to drag
 * a crop window, it crops the image to the largest centred area of the asked aspect ratio (the whole
 * image when the ratio is free), saves it as a JPEG in the cache folder and hands its URI back.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri source = request.getParcelableExtra(CropImage.EXTRA_SOURCE);
        Intent result = new Intent().putExtra(CropImage.EXTRA_SOURCE, source);
        try {
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IOException("Failed to load sampled bitmap: " + source);
            }
            Bitmap cropped = bitmap;
            if (request.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false)) {
                int x = request.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
                int y = request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if ((long) width * y > (long) height * x) {
                    width = (int) ((long) height * x / y);
                } else {
                    height = (int) ((long) width * y / x);
                }
                cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                        (bitmap.getHeight() - height) / 2, Math.max(1, width), Math.max(1, height));
            }
            File out = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream stream = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(out));
            setResult(RESULT_OK, result);
        } catch (IOException | RuntimeException e) {
            result.putExtra(CropImage.EXTRA_ERROR, String.valueOf(e.getMessage()));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }
}
