package via.rider.activities;

/**
 * The cost (cents) of the rider's current ride as the last heartbeat gave it; null without a ride
 * or ride info.
 */
public final class RideCostTracker {

    private static Integer rideCost;

    private RideCostTracker() {
    }

    public static synchronized void setRideCost(Integer cost) {
        rideCost = cost;
    }

    public static synchronized Integer getRideCost() {
        return rideCost;
    }
}
