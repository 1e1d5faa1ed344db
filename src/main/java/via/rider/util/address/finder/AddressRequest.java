package via.rider.util.address.finder;

import via.rider.model.AddressType;

/**
 * Gives the address text a screen currently shows for a side (pickup, dropoff, ...).
 */
public interface AddressRequest {
    String getAddress(AddressType addressType);
}
