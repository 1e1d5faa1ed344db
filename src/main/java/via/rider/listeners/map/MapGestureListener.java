package via.rider.listeners.map;

/**
 * Told about the rider gestures on the map.
 */
public interface MapGestureListener {
}
