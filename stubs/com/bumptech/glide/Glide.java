/*
 * Stand-in for Glide 3's com.bumptech.glide.Glide. The served glide 3.8.0 jar can't be compiled against
 * here: its Glide.with overloads name the support library's Fragment and FragmentActivity, served only in
 * support-library AARs beside androidx. The stand-in loads local image files (see DrawableTypeRequest).
 */
package com.bumptech.glide;

import android.content.Context;

public final class Glide {

    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
