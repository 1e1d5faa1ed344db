package via.rider.callbacks;

import via.rider.model.AddressData;

/**
 * Told the address resolved for a location.
 */
public interface AddressListener {

    void onAddress(AddressData address);
}
