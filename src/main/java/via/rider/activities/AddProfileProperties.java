/*
 * A string map holding one preset entry: profile_type set to Business.
 */
package via.rider.activities;

import java.util.HashMap;

class AddProfileProperties extends HashMap<String, String> {
    AddProfileProperties(AddProfileActivity activity) {
        put("profile_type", "Business");
    }
}
