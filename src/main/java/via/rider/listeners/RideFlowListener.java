package via.rider.listeners;

import via.rider.model.AddressType;

/**
 * Follows the booking of a ride.
 */
public interface RideFlowListener {

    void onBookingResumed(boolean createRide);

    AddressType getCurrentAddressType();
}
