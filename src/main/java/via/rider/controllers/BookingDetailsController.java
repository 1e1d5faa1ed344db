package via.rider.controllers;

import com.google.android.gms.maps.GoogleMap;

/**
 * Drives the booking details shown over the map: the number of passengers booked and the map
 * padding that keeps the route clear of the details.
 */
public class BookingDetailsController {

    private final GoogleMap map;
    private int passengersCount = 1;

    public BookingDetailsController(GoogleMap map) {
        this.map = map;
    }

    public int getPassengersCount() {
        return passengersCount;
    }

    public void setPassengersCount(int passengersCount) {
        this.passengersCount = Math.max(1, passengersCount);
    }

    public void setMapPadding(int top, int bottom) {
        map.setPadding(0, top, 0, bottom);
    }
}
