/*
 * Immutable pair of the address kind and its new text. Both are set once in the constructor and
 * returned as given, and either may be null since nothing checks them.
 */
package via.rider.eventbus.event;

import via.rider.model.AddressType;

/**
 * Posted when the pickup or dropoff address text changes.
 */
public class AddressChangedEvent {

    private final AddressType addressType;
    private final String address;

    public AddressChangedEvent(AddressType addressType, String address) {
        this.addressType = addressType;
        this.address = address;
    }

    public AddressType getAddressType() {
        return addressType;
    }

    public String getAddress() {
        return address;
    }
}
