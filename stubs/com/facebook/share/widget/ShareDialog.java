/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog. The Facebook app is a host these
 * machines lack, so canShow answers false and show(content) opens the content's link.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.ShareContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Object> {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** no Facebook app to show the dialog */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return false;
    }

    @Override
    public void show(ShareContent content) {
        if (content != null && content.getContentUrl() != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, content.getContentUrl()));
        }
    }
}
