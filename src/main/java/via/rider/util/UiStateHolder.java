package via.rider.util;

/**
 * Held by the map screen; it keeps no state of its own yet.
 */
public class UiStateHolder {
}
