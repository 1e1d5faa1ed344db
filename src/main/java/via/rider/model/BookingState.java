package via.rider.model;

import com.google.android.gms.maps.model.LatLng;
import via.rider.controllers.PickupDropoffPresenter;

/**
 * The booking being set up: its locations, passengers, and which of its addresses can still be changed.
 */
public class BookingState {

    /** The state once a proposal was accepted: pickup and dropoff can no longer be changed. */
    public static final BookingState ACCEPTED_RIDE = new BookingState(false, false);

    private boolean pickupEnabled;
    private boolean dropoffEnabled;
    private boolean active;
    private int passengerCount = 1;
    private LatLng pickup;
    private LatLng dropoff;

    public BookingState() {
        this(true, true);
    }

    private BookingState(boolean pickupEnabled, boolean dropoffEnabled) {
        this.pickupEnabled = pickupEnabled;
        this.dropoffEnabled = dropoffEnabled;
    }

    public boolean isPickupEnabled() {
        return pickupEnabled;
    }

    public boolean isDropoffEnabled() {
        return dropoffEnabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPassengerCount(int passengerCount) {
        this.passengerCount = passengerCount;
    }

    /** The pickup and dropoff being booked; each can be changed while the presenter isn't locked. */
    public void setLocations(PickupDropoffPresenter presenter, LatLng pickup, LatLng dropoff) {
        this.pickup = pickup;
        this.dropoff = dropoff;
        boolean unlocked = presenter == null || !presenter.getBaseView().isLocked();
        this.pickupEnabled = unlocked;
        this.dropoffEnabled = unlocked;
    }
}
