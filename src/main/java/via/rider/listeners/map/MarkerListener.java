package via.rider.listeners.map;

/**
 * Told about the markers on the map.
 */
public interface MarkerListener {
}
