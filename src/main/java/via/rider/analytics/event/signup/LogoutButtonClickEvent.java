/*
 * Logout button click with no properties, logged under the default Other type.
 */
package via.rider.analytics.event.signup;

import via.rider.analytics.Event;

public class LogoutButtonClickEvent extends Event {

    public LogoutButtonClickEvent() {
        super();
    }

    @Override
    public String getName() {
        return "logout_button_click";
    }
}
