package via.rider.util;

/**
 * Held by the map screen for its book button; it keeps no state of its own yet.
 */
public class ClickDebouncer {
}
