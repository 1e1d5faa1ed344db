package via.rider.components;

/**
 * The part of the map screen that is in front (the one the rider works with); null when none is.
 */
public class ActiveComponent {
}
