package via.rider.activities;

import android.text.TextUtils;

import java.util.HashMap;

import via.rider.infra.frontend.error.APIError;

/**
 * Edit profile error properties
 */
class EditProfileErrorProperties extends HashMap<String, String> {
    final APIError error;

    /**
     * Init
     *
     * @param activity {@link EditProfileActivity} instance
     * @param error    an {@link APIError} instance, or {@code null}
     */
    EditProfileErrorProperties(EditProfileActivity activity, APIError error) {
        this.error = error;
        put("profile_type", "Business");
        // Prefers the frontend error text, then the message, then the literal "NULL". The message
        // key is left out entirely when there is no error.
        if (this.error != null) {
            put("error_message", TextUtils.isEmpty(this.error.getFrontendError())
                    ? (TextUtils.isEmpty(this.error.getMessage()) ? "NULL" : this.error.getMessage())
                    : this.error.getFrontendError());
        }
    }
}
