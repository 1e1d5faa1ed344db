package via.rider.frontend.entity.provider;

import via.rider.frontend.booking.ride.RideSupplier;

/**
 * A source a booking can come from. Ride suppliers are provider types, so a supplier can be
 * passed wherever the booking source is asked for.
 */
public interface ProviderType {
    ProviderType VIA = RideSupplier.VIA;

    String name();
}
