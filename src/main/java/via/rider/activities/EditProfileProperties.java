/*
 * A string map preset with profile_type mapped to Business.
 */
package via.rider.activities;

import java.util.HashMap;

class EditProfileProperties extends HashMap<String, String> {
    EditProfileProperties(EditProfileActivity activity) {
        put("profile_type", "Business");
    }
}
