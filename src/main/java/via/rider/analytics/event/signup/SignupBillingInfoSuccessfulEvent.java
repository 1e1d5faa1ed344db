/*
 * Records a successful billing-info signup step with the payment method's display name and type,
 * taken either from a PaymentMethod or from a JSON string of saved properties, with null defaults
 * when neither gives data.
 */
package via.rider.analytics.event.signup;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mparticle.MParticle;

import java.lang.reflect.Type;
import java.util.Map;

import via.rider.analytics.Event;
import via.rider.frontend.entity.payment.PaymentMethod;

public class SignupBillingInfoSuccessfulEvent extends Event {

    public SignupBillingInfoSuccessfulEvent() {
        resetDefaults();
    }

    /**
     * Puts display_name and pm_type as explicit nulls so both keys exist even without data.
     */
    private void resetDefaults() {
        getProperties().put("display_name", null);
        getProperties().put("pm_type", null);

    }

    public SignupBillingInfoSuccessfulEvent(@Nullable PaymentMethod paymentMethod) {
        // A null payment method leaves the map empty, unlike the other fallbacks, which add the
        // two null keys.
        if (paymentMethod != null) {
            getProperties().put("display_name", paymentMethod.getName());
            getProperties().put("pm_type", paymentMethod.getPaymentMethodType().getServerName());
        }
    }

    public SignupBillingInfoSuccessfulEvent(@Nullable String properties) {
        if (!TextUtils.isEmpty(properties)) {
            Type type = new TypeToken<Map<String, Map<String, String>>>() {
            }.getType();
            // The JSON must be an object keyed by the event name, e.g.
            // {"signup_billing_info_successful":{"pm_type":"x"}} copies pm_type; malformed JSON
            // makes Gson throw out of the constructor.
            Map<String, Map<String, String>> map = new Gson().fromJson(properties, type);

            if (map != null && map.containsKey("signup_billing_info_successful")) {
                getProperties().putAll(map.get("signup_billing_info_successful"));
            } else {
                resetDefaults();
            }
        } else {
            resetDefaults();
        }
    }

    @Override
    public String getName() {
        return "signup_billing_info_successful";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }
}
