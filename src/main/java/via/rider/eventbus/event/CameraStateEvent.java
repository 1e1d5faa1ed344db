package via.rider.eventbus.event;

/**
 * What happened to the map camera.
 */
public enum CameraStateEvent {
    CHANGE_STARTED, CHANGE_FINISHED, MARKER_CLICKED
}
