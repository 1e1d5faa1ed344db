package via.rider.eventbus.event;

/**
 * Posted once every camera-move listener of the map has run.
 */
public class AllCameraMoveListenersCalledEvent {
}
