package via.rider.util.address.finder;

/**
 * How an {@link AddressFinder} names what it finds.
 */
public class AddressFinderOptions {

    private final boolean shortName;

    /**
     * @param shortName name a found address by the first part of its text (the street), not the
     *                  whole of it
     */
    public AddressFinderOptions(boolean shortName) {
        this.shortName = shortName;
    }

    public boolean isShortName() {
        return shortName;
    }
}
