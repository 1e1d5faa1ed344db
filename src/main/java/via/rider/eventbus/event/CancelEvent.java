package via.rider.eventbus.event;

import via.rider.frontend.booking.ride.RideSupplier;

/**
 * Posted when a proposal is cancelled, with its supplier and whether it was a shared ride.
 */
public class CancelEvent {

    private final RideSupplier rideSupplier;
    private final boolean shared;

    public CancelEvent(RideSupplier rideSupplier, boolean shared) {
        this.rideSupplier = rideSupplier;
        this.shared = shared;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    public boolean isShared() {
        return shared;
    }
}
