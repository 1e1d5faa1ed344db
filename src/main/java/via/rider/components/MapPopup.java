package via.rider.components;

/**
 * A message shown over the map.
 */
public class MapPopup {
}
