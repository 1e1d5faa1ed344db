/*
 * Stand-in for the image cropper's (com.theartofdev.edmodo:android-image-cropper, not served by the
 * registry) com.theartofdev.edmodo.cropper.CropImageView: only its CropResult, with getUri() and
 * getError() under their obfuscated names g() and c().
 */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {

    private CropImageView() {
    }

    public static class CropResult {
        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;

        CropResult(Uri originalUri, Uri uri, Exception error) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        /** getUri() */
        public Uri g() {
            return uri;
        }

        /** getError() */
        public Exception c() {
            return error;
        }
    }
}
