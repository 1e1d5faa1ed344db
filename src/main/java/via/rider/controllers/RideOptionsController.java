/*
 * Keeps the ride options panel's passenger count and its rows' visibility in step with the screen.
 * The constructor wires the passengers row to the event bus and writes the starting count, after
 * which the screen may call the setters in any order.
 */
package via.rider.controllers;

import android.view.View;
import android.widget.TextView;

import tcl.lyon.R;
import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.ChangePlusOneTypeEvent;

/**
 * Drives the ride options panel: its passengers, payment and details rows, and the count of
 * passengers chosen there. A tap on the passengers row asks for the passenger types to change.
 */
public class RideOptionsController {

    private final View rideOptionsView;
    private final View passengersView;
    private final View paymentView;
    private final View detailsView;
    /**
     * Starts at one, the lowest count that setPassengerCount keeps.
     */
    private int passengerCount = 1;

    public RideOptionsController(View rideOptionsView, View passengersView, View paymentView, View detailsView) {
        this.rideOptionsView = rideOptionsView;
        this.passengersView = passengersView;
        this.paymentView = paymentView;
        this.detailsView = detailsView;
        passengersView.setOnClickListener(v -> ViaRiderApplication.getInstance().getEventBus().post(new ChangePlusOneTypeEvent()));
        setPassengerCount(passengerCount);
    }

    public int getPassengerCount() {
        return passengerCount;
    }

    public void setPassengerCount(int passengerCount) {
        // Counts below one become one: 0 or -2 give 1, while 3 stays 3. The clamped value both
        // picks the plural form and fills it in.
        this.passengerCount = Math.max(1, passengerCount);
        ((TextView) passengersView.findViewById(R.id.tvRideOptionsPassengers)).setText(passengersView.getResources()
                .getQuantityString(R.plurals.numberOfPassengers, this.passengerCount, this.passengerCount));
    }

    /**
     * Hiding the whole panel leaves each row's own visibility as it was set.
     */
    public void setRideOptionsVisibility(int visibility) {
        rideOptionsView.setVisibility(visibility);
    }

    public void setPassengersVisibility(int visibility) {
        passengersView.setVisibility(visibility);
    }

    public void setPaymentVisibility(int visibility) {
        paymentView.setVisibility(visibility);
    }

    public void setDetailsVisibility(int visibility) {
        detailsView.setVisibility(visibility);
    }
}
