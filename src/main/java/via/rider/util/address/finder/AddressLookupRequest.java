package via.rider.util.address.finder;

import com.google.android.gms.maps.model.LatLng;

import via.rider.model.AddressType;

/**
 * A point to find the address of, and the side it is for.
 */
public class AddressLookupRequest {

    private final LatLng location;
    private final AddressType addressType;

    public AddressLookupRequest(LatLng location, AddressType addressType) {
        this.location = location;
        this.addressType = addressType;
    }

    public LatLng getLocation() {
        return location;
    }

    public AddressType getAddressType() {
        return addressType;
    }
}
