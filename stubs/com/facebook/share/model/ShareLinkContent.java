/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent, with its builder under the
 * obfuscated name ShareLinkContent.b_2: a link and a quote to share.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {

    private final String quote;

    private ShareLinkContent(Uri contentUrl, String quote) {
        super(contentUrl);
        this.quote = quote;
    }

    public String getQuote() {
        return quote;
    }

    /** ShareLinkContent.Builder */
    public static final class b_2 {
        private Uri contentUrl;
        private String quote;

        /** setQuote(quote) */
        public b_2 d(String quote) {
            this.quote = quote;
            return this;
        }

        /** setContentUrl(contentUrl) */
        public b_2 a(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        /** build() */
        public ShareLinkContent a() {
            return new ShareLinkContent(contentUrl, quote);
        }
    }
}
