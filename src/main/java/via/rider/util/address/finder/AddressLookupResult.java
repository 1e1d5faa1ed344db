/*
 * Immutable pair of the found AddressData and the geocoder's location type, as AddressFinder hands
 * it to its onResult callback.
 */
package via.rider.util.address.finder;

import via.rider.frontend.booking.location.GeocodedAddress;
import via.rider.model.AddressData;

/**
 * The address found for a point, and how precisely it was found.
 */
public class AddressLookupResult {

    private final AddressData address;
    private final GeocodedAddress.LocationType locationType;

    public AddressLookupResult(AddressData address, GeocodedAddress.LocationType locationType) {
        this.address = address;
        this.locationType = locationType;
    }

    public AddressData getAddress() {
        return address;
    }

    public GeocodedAddress.LocationType getLocationType() {
        return locationType;
    }

    @Override
    public String toString() {
        // Uses AddressData's own toString; either part prints as "null" when it is absent.
        return "AddressLookupResult{" + address + ", " + locationType + "}";
    }
}
