package via.rider.callbacks;

import android.view.View;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * What a BottomSheetStateListener does when it has nothing else to do.
 */
public final class BottomSheetDefaults {

    private BottomSheetDefaults() {
    }

    /** By default a sheet ignores sliding. */
    public static void onSlide(BottomSheetStateListener listener, View bottomSheet, float slideOffset) {
    }

    /** By default a sheet counts as closed once hidden. */
    public static int getStateToPerformCloseAction(BottomSheetStateListener listener) {
        return BottomSheetBehavior.STATE_HIDDEN;
    }
}
