package via.rider.journey.planner.transit;

/**
 * A ride by public transport.
 */
public final class PublicTransportRide {

    private PublicTransportRide() {
    }

    /** When a public transport ride leaves and arrives; the times are known only when scheduled. */
    public static class Timing {

        private final boolean scheduled;
        private final long departureTimestamp;
        private final long arrivalTimestamp;

        public Timing(boolean scheduled, long departureTimestamp, long arrivalTimestamp) {
            this.scheduled = scheduled;
            this.departureTimestamp = departureTimestamp;
            this.arrivalTimestamp = arrivalTimestamp;
        }
    }
}
