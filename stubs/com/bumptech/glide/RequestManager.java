/*
 * Stand-in for Glide 3's com.bumptech.glide.RequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

public class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public DrawableTypeRequest<String> load(String path) {
        return new DrawableTypeRequest<>(context, path);
    }
}
