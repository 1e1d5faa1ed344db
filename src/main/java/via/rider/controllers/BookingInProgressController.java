package via.rider.controllers;

import android.view.View;

/**
 * Drives the view of a booking under way; the booking is ready to go on while that view is shown
 * and enabled.
 */
public class BookingInProgressController {

    private final View view;

    public BookingInProgressController(View view) {
        this.view = view;
    }

    public boolean isReady() {
        return view.getVisibility() == View.VISIBLE && view.isEnabled();
    }
}
