package via.rider.model;

/**
 * Which location the rider is selecting on the map.
 */
public enum LocationSelectionState {
    PICKUP, DROPOFF;

    public AddressType toAddressType() {
        return this == PICKUP ? AddressType.PICKUP : AddressType.DROPOFF;
    }
}
