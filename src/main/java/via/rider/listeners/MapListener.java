package via.rider.listeners;

/**
 * The map screen: its listeners and padding can be reset.
 */
public interface MapListener {

    void refreshMapListeners();

    void resetMapPadding();
}
