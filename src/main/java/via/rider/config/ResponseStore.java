package via.rider.config;

import androidx.annotation.Nullable;

import via.rider.frontend.response.RideStateResponse;

/**
 * Server replies held in memory for the running app, for screens that show the latest one
 * without asking again.
 */
public class ResponseStore {

    @Nullable
    private RideStateResponse rideState;

    /** The last ride state the server sent, null before one came. */
    @Nullable
    public synchronized RideStateResponse getRideState() {
        return rideState;
    }

    public synchronized void setRideState(@Nullable RideStateResponse rideState) {
        this.rideState = rideState;
    }
}
