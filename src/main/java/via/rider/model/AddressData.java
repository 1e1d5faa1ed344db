package via.rider.model;

import android.text.TextUtils;
import java.io.Serializable;

/**
 * The addresses of a ride as the rider sees them: the pickup (with the name of the place) and the destination.
 */
public class AddressData implements Serializable {

    private final String name;
    private final String address;
    private final String destination;

    public AddressData() {
        this(null, null, null);
    }

    public AddressData(String address) {
        this(null, address, null);
    }

    public AddressData(String name, String address, String destination) {
        this.name = name;
        this.address = address;
        this.destination = destination;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDestination() {
        return destination;
    }

    /** The address up to its first comma: the street without the city. */
    public String getShortAddress() {
        return shorten(address);
    }

    public String getShortDestination() {
        return shorten(destination);
    }

    /** What a proposal shows for the pickup: the name of the place when it has one. */
    public String getAddressForProposal() {
        return !TextUtils.isEmpty(name) ? name : getShortAddress();
    }

    public String getProposalAddress() {
        return getAddressForProposal();
    }

    public String getDestinationForProposal() {
        return getShortDestination();
    }

    private static String shorten(String text) {
        if (text == null) {
            return null;
        }
        int comma = text.indexOf(',');
        return comma < 0 ? text : text.substring(0, comma);
    }
}
