/*
 * Shared base for legal-document clicks: subclasses pass the item label and the screen source, and
 * all of them share one event name and the Navigation type.
 */
package via.rider.analytics.event.legal;

import com.mparticle.MParticle;

import via.rider.analytics.Event;

public abstract class LegalClickEvent extends Event {
    public enum LegalSource {
        SignUp("sign_up_info"),
        SupportCenter("support_center");

        private final String sourceName;

        LegalSource(String sourceName) {
            this.sourceName = sourceName;
        }
    }

    /**
     * Package-private, so only subclasses here can build it; a null source throws
     * NullPointerException when its sourceName is read.
     */
    LegalClickEvent(String item, LegalSource source) {
        getProperties().put("item", item);
        getProperties().put("source", source.sourceName);
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getName() {
        return "terms_of_use_policy_click";
    }
}
