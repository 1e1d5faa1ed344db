package via.rider.activities;

import via.rider.callbacks.AddressListener;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.model.AddressData;

/**
 * Takes the resolved dropoff of a prescheduled ride on to its validation: the ride is validated
 * (and its proposal requested) with that address.
 */
class PrescheduledDropoffCallback implements AddressListener {
    final MapActivity activity;
    final BookingRequest rideRequest;

    PrescheduledDropoffCallback(MapActivity activity, BookingRequest rideRequest) {
        this.activity = activity;
        this.rideRequest = rideRequest;
    }

    @Override
    public void onAddress(AddressData address) {
        new PrescheduledValidationListener(activity, rideRequest).onQuote(address);
    }
}
