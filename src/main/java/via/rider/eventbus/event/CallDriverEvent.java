package via.rider.eventbus.event;

import via.rider.frontend.booking.ride.RideSupplier;

/**
 * Posted when the rider asks to call the driver of a ride by the given supplier.
 */
public class CallDriverEvent {

    private final RideSupplier rideSupplier;

    public CallDriverEvent(RideSupplier rideSupplier) {
        this.rideSupplier = rideSupplier;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }
}
