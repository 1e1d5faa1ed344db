package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;

import via.rider.ViaRiderApplication;

public final class DeviceUtils {

    /** Part of the screen height the window must lose before the keyboard counts as open. */
    private static final float KEYBOARD_MIN_SCREEN_PART = 0.15f;

    public interface KeyboardListener {
        void onKeyboardChanged(boolean opened, int height);
    }

    private DeviceUtils() {
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet() {
        return isTablet(ViaRiderApplication.getInstance());
    }

    /** Whether the device can make phone calls (a device that is neither this nor a tablet is possible). */
    public static boolean isPhone() {
        return ViaRiderApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Tells the listener each time the soft keyboard opens or closes over the activity, with the
     * height it covers.
     */
    public static void observeKeyboard(Activity activity, KeyboardListener listener) {
        final View root = activity.getWindow().getDecorView();
        final boolean[] opened = {false};
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int screenHeight = root.getRootView().getHeight();
            int keyboardHeight = screenHeight - visible.bottom;
            boolean nowOpened = keyboardHeight > screenHeight * KEYBOARD_MIN_SCREEN_PART;
            if (nowOpened != opened[0]) {
                opened[0] = nowOpened;
                listener.onKeyboardChanged(nowOpened, nowOpened ? keyboardHeight : 0);
            }
        });
    }
}
