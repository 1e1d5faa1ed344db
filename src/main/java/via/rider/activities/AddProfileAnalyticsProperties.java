/*
 * A string map that always starts with profile_type set to Business.
 */
package via.rider.activities;

import java.util.HashMap;

class AddProfileAnalyticsProperties extends HashMap<String, String> {
    AddProfileAnalyticsProperties(AddProfileActivity activity) {
        put("profile_type", "Business");
    }
}
