package via.rider.calendar;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.support.SupportAction;

/**
 * Clicks in the support center list.
 */
public class SupportActionHandler {

    /**
     * Told when the help center entry or a support action of the list is clicked.
     */
    public interface Listener {
        void onHelpCenterClick();

        void onSupportActionClick(@NonNull SupportAction supportAction);
    }
}
