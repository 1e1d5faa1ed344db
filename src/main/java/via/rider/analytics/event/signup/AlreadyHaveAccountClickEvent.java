/*
 * Navigation event for the already-have-an-account click, its source fixed to the sign-up info
 * screen.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.Event;

public class AlreadyHaveAccountClickEvent extends Event {
    public AlreadyHaveAccountClickEvent() {
        getProperties().put("source", "sign_up_info");
    }

    @Override
    public String getName() {
        return "already_have_account_click";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Navigation.toString();
    }
}
