/*
 * A string map preset with profile_type mapped to Business.
 */
package via.rider.activities;

import java.util.HashMap;

class AddProfileMetadata extends HashMap<String, String> {
    AddProfileMetadata(AddProfileActivity activity) {
        put("profile_type", "Business");
    }
}
