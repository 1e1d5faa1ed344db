/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor: what a marker
 * is drawn with (a default marker of a hue, a drawable resource or a bitmap).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final float hue;
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(float hue, int resourceId, Bitmap bitmap) {
        this.hue = hue;
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    public float getHue() {
        return hue;
    }

    public int getResourceId() {
        return resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
