package via.rider.controllers;

import android.view.View;

/**
 * Drives the passenger picker of the booking; disabled, the count stays as it is.
 */
public class PassengersController {

    private final View pickerView;
    private int passengersCount = 1;

    public PassengersController(View pickerView) {
        this.pickerView = pickerView;
    }

    public int getPassengersCount() {
        return passengersCount;
    }

    public void setPassengersCount(int passengersCount) {
        if (pickerView.isEnabled()) {
            this.passengersCount = Math.max(1, passengersCount);
        }
    }

    public void disable() {
        pickerView.setEnabled(false);
    }
}
