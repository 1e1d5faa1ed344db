package via.rider.controllers;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

/**
 * Runs the address search a moment after the rider stops typing; a search not yet run can be
 * called off.
 */
public class SearchController {

    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private Runnable pendingSearch;

    public void search(Runnable search, long delayMs) {
        cancelTimer();
        pendingSearch = search;
        handler.postDelayed(search, delayMs);
    }

    public void cancelTimer() {
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
            pendingSearch = null;
        }
    }
}
