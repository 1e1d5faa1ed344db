package via.rider.components;

/**
 * A layer drawn over the map (dimming it while a panel is in front).
 */
public class MapOverlay {
}
