package via.rider.callbacks;

/**
 * Looks up the address under the map camera as the camera moves and stops.
 */
public interface AddressLookup {

    /** The camera started moving, for one of GoogleMap's REASON_ constants. */
    default void onCameraMoveStarted(int reason) {
    }

    /** The camera stopped moving. */
    default void onCameraIdle() {
    }
}
