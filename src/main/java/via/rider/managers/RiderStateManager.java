package via.rider.managers;

/**
 * The state of the rider on the map screen.
 */
public class RiderStateManager {
}
