package via.rider.model;

/**
 * Posted when the proposal zoom button switches to another zoom type; analytics are logged only when enabled.
 */
public class ZoomTypeEvent {

    private final ZoomType zoomType;
    private final boolean enabled;

    public ZoomTypeEvent(ZoomType zoomType, boolean enabled) {
        this.zoomType = zoomType;
        this.enabled = enabled;
    }

    public ZoomType getZoomType() {
        return zoomType;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
