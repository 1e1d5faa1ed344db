/*
 * Stand-in for Glide 3's com.bumptech.glide.DrawableTypeRequest, with four of its builder calls under
 * their obfuscated names: c_6 = placeholder(int), b_6 = error(int), d_5 = dontAnimate(), c_5 =
 * centerCrop(). into(view) shows the placeholder, then decodes the image file named by the model on
 * the main thread: the image, cropped to the view's centre, or the error drawable when it can't be
 * read; the listener hears of either as with Glide.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.FileNotFoundException;

public class DrawableTypeRequest<ModelType> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final ModelType model;
    /**
     * This is stored but never read, so nothing is cached, unlike Glide.
     */
    private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.RESULT;
    private int placeholderId;
    private int errorId;
    private boolean animate = true;
    private boolean centerCrop;
    private RequestListener<? super ModelType, GlideDrawable> listener;

    DrawableTypeRequest(Context context, ModelType model) {
        this.context = context;
        this.model = model;
    }

    public DrawableTypeRequest<ModelType> diskCacheStrategy(DiskCacheStrategy strategy) {
        diskCacheStrategy = strategy;
        return this;
    }

    /** placeholder(resourceId) */
    public DrawableTypeRequest<ModelType> c_6(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    /** error(resourceId) */
    public DrawableTypeRequest<ModelType> b_6(int resourceId) {
        errorId = resourceId;
        return this;
    }

    /** dontAnimate() */
    public DrawableTypeRequest<ModelType> d_5() {
        animate = false;
        return this;
    }

    /** centerCrop() */
    public DrawableTypeRequest<ModelType> c_5() {
        centerCrop = true;
        return this;
    }

    public DrawableTypeRequest<ModelType> listener(RequestListener<? super ModelType, GlideDrawable> listener) {
        this.listener = listener;
        return this;
    }

    public void into(final ImageView view) {
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
        final Target<GlideDrawable> target = view::setImageDrawable;
        // Decoding runs on the main thread, unlike Glide, which decodes on background threads.
        mainHandler.post(() -> {
            Bitmap bitmap = model == null ? null : decode(String.valueOf(model));
            if (bitmap == null) {
                Exception e = new FileNotFoundException("Cannot load " + model);
                if (listener == null || !listener.onException(e, model, target, true)) {
                    if (errorId != 0) {
                        view.setImageResource(errorId);
                    }
                }
                return;
            }
            GlideDrawable drawable = new GlideDrawable(context.getResources(), bitmap);
            if (listener == null || !listener.onResourceReady(drawable, model, target, false, true)) {
                // Only the view's scale type is set; Glide crops the bitmap itself.
                if (centerCrop) {
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                target.onResourceReady(drawable);
            }
        });
    }

    private Bitmap decode(String path) {
        if (path.startsWith("content:") || path.startsWith("file:") || path.startsWith("android.resource:")) {
            try (java.io.InputStream in = context.getContentResolver().openInputStream(Uri.parse(path))) {
                return in == null ? null : BitmapFactory.decodeStream(in);
            } catch (java.io.IOException | RuntimeException e) {
                return null;
            }
        }
        // Any other string, an http URL included, is read as a file path, so remote images fail
        // here, unlike Glide, which fetches them.
        return BitmapFactory.decodeFile(path);
    }
}
