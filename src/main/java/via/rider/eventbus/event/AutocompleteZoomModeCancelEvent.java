package via.rider.eventbus.event;

/**
 * Posted to leave the autocomplete zoom mode; tells whether the action bar is to be restored.
 */
public class AutocompleteZoomModeCancelEvent {

    private final boolean restoreActionBar;

    public AutocompleteZoomModeCancelEvent(boolean restoreActionBar) {
        this.restoreActionBar = restoreActionBar;
    }

    public boolean shouldRestoreActionBar() {
        return restoreActionBar;
    }
}
