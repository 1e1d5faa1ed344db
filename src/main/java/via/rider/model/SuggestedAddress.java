package via.rider.model;

/**
 * An address suggested to the rider for a step of the booking.
 */
public class SuggestedAddress extends FavoriteAddress {

    private final int bookingStep;

    public SuggestedAddress(String name, String address, String shortAddress, double latitude, double longitude, int bookingStep) {
        super(name, address, shortAddress, latitude, longitude);
        this.bookingStep = bookingStep;
    }

    /** The booking step (0 the pickup, 1 the dropoff) the address was suggested for. */
    public int getBookingStep() {
        return bookingStep;
    }
}
