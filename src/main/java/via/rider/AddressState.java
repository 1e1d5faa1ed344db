package via.rider;

import java.util.EnumMap;
import java.util.Map;
import via.rider.frontend.booking.location.GeocodedAddress;
import via.rider.model.AddressType;
import via.rider.util.address.finder.AddressLookupResult;

/**
 * The addresses being set on the search screen: which one is selected, and how each was located.
 */
public class AddressState {

    private final Map<AddressType, GeocodedAddress.LocationType> locationTypes = new EnumMap<>(AddressType.class);
    private AddressType selectedType = AddressType.PICKUP;

    /** The address of the given type now has the given kind of location. */
    public void update(AddressType addressType, GeocodedAddress.LocationType locationType) {
        locationTypes.put(addressType, locationType);
    }

    /** The selected address now has the given kind of location. */
    public void update(GeocodedAddress.LocationType locationType) {
        update(selectedType, locationType);
    }

    /** The address of the given type was set from a point on the map, with no lookup. */
    public void update(AddressType addressType) {
        update(addressType, GeocodedAddress.LocationType.MAP);
    }

    /** The address of the given type was located by the given lookup. */
    public void update(AddressType addressType, AddressLookupResult result) {
        update(addressType, result.getLocationType());
    }

    /** How the address of the given type was located, or null when not known. */
    public GeocodedAddress.LocationType getLocationType(AddressType addressType) {
        return locationTypes.get(addressType);
    }

    /** Which address (pickup or dropoff) the rider is setting. */
    public void setSelectedType(AddressType selectedType) {
        this.selectedType = selectedType;
    }
}
