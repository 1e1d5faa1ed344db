package via.rider.fragments;

/**
 * The map part of the map screen.
 */
public class MapFragment {

    /**
     * Implemented by the screen that hosts the map.
     */
    public interface Listener {
    }
}
