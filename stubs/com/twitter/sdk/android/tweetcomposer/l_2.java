/*
 * Stand-in for the Twitter kit's com.twitter.sdk.android.tweetcomposer.TweetComposer under its obfuscated
 * name l_2, with its builder l_2.a_2. Without the Twitter app, show() opens the web intent for a tweet,
 * as the kit does when the app is missing.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class l_2 {

    /** TweetComposer.Builder */
    public static class a_2 {
        private final Context context;
        private String text;

        public a_2(Context context) {
            this.context = context;
        }

        /** text(text) */
        public a_2 a(String text) {
            this.text = text;
            return this;
        }

        /** show() */
        public void d() {
            Uri uri = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                    .appendQueryParameter("text", text == null ? "" : text).build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
