/*
 * Checks that terms and policy clicks share one Navigation event, terms_of_use_policy_click, and
 * are told apart by the item property. It also checks that each LegalSource constant maps to its
 * reported source string: SignUp to sign_up_info and SupportCenter to support_center.
 */
package via.rider.analytics.event.legal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LegalClickEventTest {

    @Test
    public void termsAndPolicyClicksShareOneNavigationEventAndNameTheirSource() {
        TermsClickEvent terms = new TermsClickEvent(LegalClickEvent.LegalSource.SignUp);
        PolicyClickEvent policy = new PolicyClickEvent(LegalClickEvent.LegalSource.SupportCenter);
        assertEquals("terms_of_use_policy_click", terms.getName());
        assertEquals(terms.getName(), policy.getName());
        assertEquals("Navigation", terms.getEventType());
        assertEquals("terms", terms.getProperties().get("item"));
        assertEquals("sign_up_info", terms.getProperties().get("source"));
        assertEquals("policy", policy.getProperties().get("item"));
        assertEquals("support_center", policy.getProperties().get("source"));
    }
}
