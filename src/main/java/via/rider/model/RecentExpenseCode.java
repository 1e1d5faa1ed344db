package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * The expense code last used on a route, kept to offer it again on the same route.
 */
public class RecentExpenseCode {

    private final LatLng pickup;
    private final LatLng dropoff;
    private final String expenseCode;
    private final String description;

    public RecentExpenseCode(LatLng pickup, LatLng dropoff, String expenseCode, String description) {
        this.pickup = pickup;
        this.dropoff = dropoff;
        this.expenseCode = expenseCode;
        this.description = description;
    }

    public LatLng getPickup() {
        return pickup;
    }

    public LatLng getDropoff() {
        return dropoff;
    }

    public String getExpenseCode() {
        return expenseCode;
    }

    public String getDescription() {
        return description;
    }
}
