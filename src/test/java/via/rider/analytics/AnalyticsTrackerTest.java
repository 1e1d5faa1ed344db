/*
 * Checks how analytics events turn constructor arguments into named properties, and how the shared
 * tracker accepts them. Flags are reported as the strings yes and no, and payment-method lists as
 * one comma-separated string. The tracker accepts an event with no type but rejects a type name it
 * does not know.
 */
package via.rider.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import via.rider.analytics.event.app.AppLaunchEvent;
import via.rider.analytics.event.signup.SignUpRiderBillingInfoEvent;
import via.rider.analytics.event.signup.SmsVerificationCodeResultEvent;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.ride.payment.BillingType;
import via.rider.model.VerificationFlow;

public class AnalyticsTrackerTest {

    @Test
    public void eventsReportFlagsAsYesOrNo() {
        // The second argument, null, leaves is_deeplink at no and source unset.
        AppLaunchEvent launch = new AppLaunchEvent(true, null);
        assertEquals("App launched", launch.getName());
        assertEquals("yes", launch.getProperties().get("is_logged_in"));
        assertEquals("no", launch.getProperties().get("is_deeplink"));
        assertNull(launch.getProperties().get("source"));

        // The first flag, false, gives result fail; the second, true, gives triggered_by_rider
        // yes; EDIT_PROFILE is reported as edit.
        SmsVerificationCodeResultEvent result = new SmsVerificationCodeResultEvent(false, true, VerificationFlow.EDIT_PROFILE, "1234");
        assertEquals("yes", result.getProperties().get("triggered_by_rider"));
        assertEquals("fail", result.getProperties().get("result"));
        assertEquals("edit", result.getProperties().get("verification_origin"));
    }

    @Test
    public void billingInfoNamesTheShownPaymentMethodsByTheirServerNames() {
        // Names are joined in list order with a comma and a space. The false first argument is
        // reported as is_promocode_shown no.
        SignUpRiderBillingInfoEvent event = new SignUpRiderBillingInfoEvent(false, BillingType.CREDIT_CARD, Arrays.asList(
                paymentMethod(PaymentMethodType.CREDIT_CARD), paymentMethod(PaymentMethodType.CASH)));
        assertEquals("credit_card, cash", event.getProperties().get("shown_payment_methods"));
        assertEquals("no", event.getProperties().get("is_promocode_shown"));
    }

    @Test
    public void theTrackerTakesOnlyMParticleEventTypes() {
        AnalyticsTracker.getInstance().logEvent(new SmsVerificationCodeResultEvent(true, false, VerificationFlow.CREATE_PROFILE, "1"));
        AnalyticsTracker.getInstance().logEvent(new Event() {
            @Override
            public String getName() {
                return "no type";
            }

            @Override
            public String getEventType() {
                return null;
            }
        });
        try {
            AnalyticsTracker.getInstance().logEvent(new Event() {
                @Override
                public String getName() {
                    return "unknown type";
                }

                @Override
                public String getEventType() {
                    return "Purchase";
                }
            });
            // Reached only if logEvent returned normally. AssertionError is not an
            // IllegalArgumentException, so the catch below lets it fail the test.
            throw new AssertionError("an unknown event type was taken");
        } catch (IllegalArgumentException expected) {
            // the type name must be one of MParticle.EventType's
        }
    }

    /**
     * The second argument is the enum constant name, e.g. CREDIT_CARD, while the event reports
     * credit_card. The remaining fields are null or false.
     */
    private static PaymentMethod paymentMethod(PaymentMethodType type) {
        return new PaymentMethod(type, type.name(), null, null, false, null, false, null, false);
    }
}
