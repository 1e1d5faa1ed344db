package via.rider.callbacks;

import android.view.View;

/**
 * Told how a bottom sheet moves and when it closes.
 */
public interface BottomSheetStateListener {

    void onStateChanged(View view, int newState);

    void onSlide(View bottomSheet, float slideOffset);

    /** The state at which the sheet counts as closed. */
    int getStateToPerformCloseAction();
}
