/*
 * A string map preset with a single entry, profile_type mapped to Business.
 */
package via.rider.activities;

import java.util.HashMap;

class ChangePaymentMethodProperties extends HashMap<String, String> {
    ChangePaymentMethodProperties(ChangePaymentMethodActivity changePaymentMethodActivity) {
        put("profile_type", "Business");
    }
}
