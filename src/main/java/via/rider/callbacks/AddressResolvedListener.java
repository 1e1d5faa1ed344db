package via.rider.callbacks;

/**
 * Told the address text resolved for a location.
 */
public interface AddressResolvedListener {

    void onAddressResolved(String address);
}
