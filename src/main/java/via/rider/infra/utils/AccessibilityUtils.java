/*
 * Reports whether touch exploration is on. It reads the accessibility service through the
 * application singleton, so callers pass no Context.
 */
package via.rider.infra.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import via.rider.ViaRiderApplication;

public final class AccessibilityUtils {

    private AccessibilityUtils() {
    }

    /**
     * True while a screen reader (TalkBack) is on.
     */
    public static boolean isVoiceOverEnabled() {
        AccessibilityManager manager = (AccessibilityManager) ViaRiderApplication.getInstance()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Both flags must be set, because accessibility can be enabled for services that don't
        // explore by touch; a null manager counts as off.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
