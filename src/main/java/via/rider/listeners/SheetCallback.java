package via.rider.listeners;

import android.view.View;

/**
 * Told when a sheet changes state.
 */
public interface SheetCallback {

    void onStateChanged(View bottomSheet, int newState);
}
