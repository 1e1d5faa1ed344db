package via.rider.frontend.booking.ride;

import via.rider.frontend.entity.provider.ProviderType;

/**
 * Who carries out a ride.
 */
public enum RideSupplier implements ProviderType {
    VIA,
    VIA_EXPRESS,
    VIA_PRIVATE,
    SHARED_TAXI,
    FLEX,
    PUBLIC_TRANSPORT;

    /**
     * Key of the supplier's display text.
     */
    public String getTextId() {
        return name().toLowerCase(java.util.Locale.US);
    }
}
