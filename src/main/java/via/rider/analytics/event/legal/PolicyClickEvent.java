/*
 * Click on the policy link, reported with item policy.
 */
package via.rider.analytics.event.legal;

public class PolicyClickEvent extends LegalClickEvent {
    public PolicyClickEvent(LegalSource source) {
        super("policy", source);
    }
}
