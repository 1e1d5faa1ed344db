package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Model containing the user's booking permissions for reading from API requests.
 */
public class BookingPermissions {

    /**
     * Not final, unlike mPerform3ds, though no setter changes it here.
     */
    private boolean allowKioskBooking;
    private final boolean mPerform3ds;

    /**
     * Constructor for a valid {@link BookingPermissions} object.
     *
     * @param allowKioskBooking whether kiosk booking is allowed.
     * @param perform3ds        whether 3ds authentication should be performed
     */
    @JsonCreator
    public BookingPermissions(@JsonProperty("allow_kiosk_booking") boolean allowKioskBooking,
                              @JsonProperty("should_perform_3ds") final boolean perform3ds) {
        this.allowKioskBooking = allowKioskBooking;
        mPerform3ds = perform3ds;
    }

    /**
     * The getter shares its name with the field, and its key is given so output matches the input
     * key.
     */
    @JsonProperty("allow_kiosk_booking")
    public boolean allowKioskBooking() {
        return allowKioskBooking;
    }

    @JsonProperty("should_perform_3ds")
    public boolean shouldPerform3ds() {
        return mPerform3ds;
    }

}
