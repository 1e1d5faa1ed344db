/*
 * Holds the booking bar's state in plain fields and touches real views only for the two bars and
 * the optional confirm button. Visibilities of the inner parts, the drawer indicator, mode, state
 * and step are only recorded here. The confirm button's enabled state always combines the caller's
 * wish with the loading flag. The passenger count is clamped whenever the count, the passenger
 * list or the plus-one types change. Call setPlusOneTypes before setPassengers, because the clamp
 * uses whatever maximum is set at that moment.
 */
package via.rider.controllers;

import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import tcl.lyon.R;
import via.rider.frontend.entity.passenger.PassengerType;
import via.rider.model.LocationSelectionState;

/**
 * Drives the map screen's bars: the top bar with the drawer indicator, the bottom bar with the
 * booking parts (ETA, pickup, dropoff, the two booking rows and the confirm button) and the
 * passenger picker, whose count stays between one and what the city allows. It knows whether the
 * rider is setting the pickup or the dropoff, and is enabled once the map has loaded.
 */
public class ActionBarController {

    /**
     * Mode values used by setMode; no other values are checked or rejected.
     */
    public static final int MODE_PICKUP = 1;
    public static final int MODE_DROPOFF = 2;

    /* Riders may bring this many people along when the city offers no plus-one types */
    private static final int DEFAULT_MAX_PASSENGERS = 4;

    private final View topBar;
    private final View bottomBar;
    @Nullable
    private final View confirmButton;

    private int mode = MODE_PICKUP;
    private int state;
    private int step;
    private int passengerCount = 1;
    /**
     * Stays at the default until setPlusOneTypes sets it, and is always at least 1, so the clamp
     * in setPassengerCount is well defined.
     */
    private int maxPassengers = DEFAULT_MAX_PASSENGERS;
    private List<PassengerType> passengers = new ArrayList<>();
    private boolean mapLoaded;
    private boolean inServiceArea = true;
    private boolean passengersEnabled = true;
    private boolean loading;
    private boolean passengerLoading;
    private boolean drawerIndicatorEnabled = true;
    private int etaVisibility = View.VISIBLE;
    private int pickupVisibility = View.VISIBLE;
    private int dropoffVisibility = View.VISIBLE;
    private int bookingVisibility = View.VISIBLE;
    private int firstVisibility = View.VISIBLE;
    private int secondVisibility = View.VISIBLE;

    public ActionBarController(View topBar, View bottomBar, @Nullable View confirmButton) {
        this.topBar = topBar;
        this.bottomBar = bottomBar;
        this.confirmButton = confirmButton;
    }

    /* ---------- mode ---------- */

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isPickupMode() {
        return mode == MODE_PICKUP;
    }

    public boolean isDropoffMode() {
        return mode == MODE_DROPOFF;
    }

    /**
     * Only DROPOFF selects dropoff mode; any other state, null included, falls back to pickup
     * mode.
     */
    public void setAddressType(LocationSelectionState addressType) {
        setMode(LocationSelectionState.DROPOFF.equals(addressType) ? MODE_DROPOFF : MODE_PICKUP);
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * Nothing here clears this flag, so once the map has loaded it stays true for this controller.
     */
    public void onMapLoaded() {
        mapLoaded = true;
    }

    public void setInServiceArea(boolean inServiceArea) {
        this.inServiceArea = inServiceArea;
        // The confirm button follows the service area, but stays disabled while loading is on.
        setConfirmButtonEnabled(inServiceArea);
    }

    /**
     * Booking can go on once the map has loaded and the pin is in the service area.
     */
    public boolean isEnabled() {
        // The loading flag is not part of this check; it only affects the confirm button.
        return mapLoaded && inServiceArea;
    }

    /* ---------- passengers ---------- */

    public int getPassengerCount() {
        return passengerCount;
    }

    public void setPassengerCount(int passengerCount) {
        // Clamps to the range 1 to maxPassengers, so with a maximum of 4, a value of 7 becomes 4
        // and a value of 0 becomes 1.
        this.passengerCount = Math.max(1, Math.min(passengerCount, maxPassengers));
    }

    public void setPassengers(List<PassengerType> passengers) {
        // A null list is replaced by an empty one, and the total derived from the list still goes
        // through the clamp.
        this.passengers = passengers != null ? passengers : new ArrayList<>();
        setPassengerCount(via.rider.config.PlusOneConcessionManager.getTotalPassengerCount(this.passengers));
    }

    /**
     * Each plus-one type the city offers is one more rider the booker may bring.
     */
    public void setPlusOneTypes(@Nullable List<?> plusOneTypes) {
        // With 2 plus-one types the maximum is 3; with null or empty it is 4. A single type gives
        // 2, which is below the default.
        maxPassengers = plusOneTypes == null || plusOneTypes.isEmpty() ? DEFAULT_MAX_PASSENGERS : 1 + plusOneTypes.size();
        // Re-clamps the current count against the new maximum, so a count of 4 drops to 3 when the
        // maximum becomes 3.
        setPassengerCount(passengerCount);
    }

    public boolean canAddPassenger() {
        return passengersEnabled && passengerCount < maxPassengers;
    }

    public boolean canRemovePassenger() {
        return passengersEnabled && passengerCount > 1;
    }

    public String getPassengersText() {
        // The count chooses the plural form and is also passed as the format argument of the text.
        return bottomBar.getResources().getQuantityString(R.plurals.numberOfPassengers, passengerCount, passengerCount);
    }

    public void setPassengersEnabled(boolean passengersEnabled) {
        this.passengersEnabled = passengersEnabled;
    }

    public void showPassengerLoading() {
        passengerLoading = true;
    }

    public void hidePassengerLoading() {
        passengerLoading = false;
    }

    public void showLoading() {
        loading = true;
        setConfirmButtonEnabled(false);
    }

    public void hideLoading() {
        // The flag must be cleared before the call, because setConfirmButtonEnabled refuses to
        // enable the button while loading is still set.
        loading = false;
        setConfirmButtonEnabled(inServiceArea);
    }

    /* ---------- bars ---------- */

    public void setDrawerIndicatorEnabled(boolean enabled) {
        drawerIndicatorEnabled = enabled;
    }

    public void setTopBarVisibility(int visibility) {
        topBar.setVisibility(visibility);
    }

    public void setBottomBarVisibility(int visibility) {
        bottomBar.setVisibility(visibility);
    }

    public void setBarVisibility(int visibility) {
        setTopBarVisibility(visibility);
        setBottomBarVisibility(visibility);
    }

    public void setVisibility(int visibility) {
        // Only the bottom bar changes here; the top bar keeps its visibility.
        setBottomBarVisibility(visibility);
    }

    public void setConfirmButtonVisibility(int visibility) {
        if (confirmButton != null) {
            confirmButton.setVisibility(visibility);
        }
    }

    public void setConfirmButtonEnabled(boolean enabled) {
        if (confirmButton != null) {
            // Loading overrides the argument, so asking to enable the button during loading leaves
            // it disabled.
            confirmButton.setEnabled(enabled && !loading);
        }
    }

    /**
     * Stores the value only; no view changes in this setter.
     */
    public void setEtaVisibility(int visibility) {
        etaVisibility = visibility;
    }

    public void setPickupVisibility(int visibility) {
        pickupVisibility = visibility;
    }

    public void setDropoffVisibility(int visibility) {
        dropoffVisibility = visibility;
    }

    public void setBookingVisibility(int visibility) {
        bookingVisibility = visibility;
    }

    public void setFirstVisibility(int visibility) {
        firstVisibility = visibility;
    }

    public void setSecondVisibility(int visibility) {
        secondVisibility = visibility;
    }

    /**
     * Everything the booking hid comes back.
     */
    public void restoreActionBar() {
        // Resets only visibilities and the drawer indicator; mode, passenger count, loading and
        // the confirm button's enabled state are left as they are.
        setBarVisibility(View.VISIBLE);
        setConfirmButtonVisibility(View.VISIBLE);
        etaVisibility = pickupVisibility = dropoffVisibility = bookingVisibility = View.VISIBLE;
        firstVisibility = secondVisibility = View.VISIBLE;
        drawerIndicatorEnabled = true;
    }
}
