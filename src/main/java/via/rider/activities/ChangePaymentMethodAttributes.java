/*
 * A string map that always starts with profile_type set to Business.
 */
package via.rider.activities;

import java.util.HashMap;

class ChangePaymentMethodAttributes extends HashMap<String, String> {
    ChangePaymentMethodAttributes(ChangePaymentMethodActivity activity) {
        put("profile_type", "Business");
    }
}
