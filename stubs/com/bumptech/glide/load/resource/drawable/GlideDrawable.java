/*
 * Stand-in for Glide 3's com.bumptech.glide.load.resource.drawable.GlideDrawable: a loaded image.
 */
package com.bumptech.glide.load.resource.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

public class GlideDrawable extends BitmapDrawable implements Animatable {

    public GlideDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    /**
     * Always false: every image, GIFs included, shows as one still bitmap.
     */
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isRunning() {
        return false;
    }
}
