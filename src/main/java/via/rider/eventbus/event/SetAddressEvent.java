package via.rider.eventbus.event;

/**
 * Posted to set the address shown on the map screen.
 */
public class SetAddressEvent {

    private final String address;

    public SetAddressEvent(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
