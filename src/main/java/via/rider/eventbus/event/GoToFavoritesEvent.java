package via.rider.eventbus.event;

/**
 * Posted when the rider asks to open the favorites.
 */
public class GoToFavoritesEvent {
}
