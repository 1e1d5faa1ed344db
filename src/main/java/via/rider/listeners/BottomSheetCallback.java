package via.rider.listeners;

import android.view.View;

/**
 * Told when a bottom sheet changes state.
 */
public interface BottomSheetCallback {

    void onStateChanged(View bottomSheet, int newState);
}
