/*
 * Records a failed deep-link registration with its error domain and description.
 */
package via.rider.analytics.event.app;

import android.text.TextUtils;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.analytics.Event;

public class BranchDeeplinkFailureEvent extends Event {
    public BranchDeeplinkFailureEvent(String domain, String info, String description) {
        HashMap<String, String> properties = getProperties();

        // TextUtils.isEmpty treats null and empty alike, so a missing domain or description drops
        // its key rather than storing an empty value, and the event may end up with no properties.
        if (!TextUtils.isEmpty(domain)) {
            properties.put("errordomain", domain);
        }

        if (!TextUtils.isEmpty(description)) {
            properties.put("errordescription", description);
        }

        if (!TextUtils.isEmpty(info)) {
            // info is not reported
        }
    }

    @Override
    public String getName() {
        return "BranchRegisterDeeplinkingFailure";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }
}
