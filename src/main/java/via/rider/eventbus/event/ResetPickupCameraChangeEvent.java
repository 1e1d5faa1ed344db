package via.rider.eventbus.event;

import com.google.android.gms.maps.model.LatLng;

/**
 * Posted when an animation of the camera to or from the pickup ends or is cancelled.
 */
public class ResetPickupCameraChangeEvent {

    private final Type type;
    private final LatLng target;
    private final boolean pickupConfirmed;

    public ResetPickupCameraChangeEvent(Type type, LatLng target, boolean pickupConfirmed) {
        this.type = type;
        this.target = target;
        this.pickupConfirmed = pickupConfirmed;
    }

    public Type getType() {
        return type;
    }

    public LatLng getTarget() {
        return target;
    }

    public boolean isPickupConfirmed() {
        return pickupConfirmed;
    }

    public enum Type {
        RESET_PICKUP_ANIMATION_FINISHED, SET_PICKUP_ANIMATION_CANCELLED, SET_PICKUP_ANIMATION_FINISHED
    }
}
