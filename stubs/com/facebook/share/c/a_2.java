/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog under its obfuscated name
 * com.facebook.share.c.a_2. The Facebook app is a host these machines lack, so canShow answers false
 * and show(content) opens the content's link.
 */
package com.facebook.share.c;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.i_2;
import com.facebook.share.model.ShareContent;

public class a_2 extends i_2<ShareContent, Object> {

    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /** canShow(contentType): no Facebook app to show the dialog */
    public static boolean c(Class<? extends ShareContent> contentType) {
        return false;
    }

    /** show(content) */
    @Override
    public void a(ShareContent content) {
        if (content != null && content.getContentUrl() != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, content.getContentUrl()));
        }
    }
}
