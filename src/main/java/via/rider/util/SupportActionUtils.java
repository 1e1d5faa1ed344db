package via.rider.util;

import via.rider.frontend.entity.support.SupportAction;

public final class SupportActionUtils {

    private SupportActionUtils() {
    }

    /**
     * The name analytics records for a support action: its id.
     */
    public static String getActionName(SupportAction supportAction) {
        return supportAction != null ? supportAction.getActionId() : null;
    }
}
