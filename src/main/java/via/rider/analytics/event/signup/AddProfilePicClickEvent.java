/*
 * Navigation event for the add-profile-picture click, always tagged with the sign-up info screen
 * as its source.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.Event;

public class AddProfilePicClickEvent extends Event {
    public AddProfilePicClickEvent() {
        getProperties().put("source", "sign_up_info");
    }

    @Override
    public String getName() {
        return "add_profile_pic_click";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Navigation.toString();
    }
}
