package via.rider.activities;

import via.rider.infra.utils.Optional;

/**
 * The rider's current ride as the last heartbeat gave it: its id while a ride is on, and whether
 * the ride state has been loaded at all since the app started.
 */
public final class CurrentRide {

    private static Long rideId;
    private static boolean loaded;

    private CurrentRide() {
    }

    public static synchronized Optional<Long> getRideId() {
        return Optional.ofNullable(rideId);
    }

    /**
     * Keeps the ride state of a heartbeat: the ride's id, or null when no ride is on.
     */
    public static synchronized void save(Long currentRideId) {
        rideId = currentRideId;
        loaded = true;
    }

    public static synchronized boolean isLoaded() {
        return loaded;
    }

    public static synchronized void drop() {
        rideId = null;
        loaded = false;
    }
}
