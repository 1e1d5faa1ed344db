package via.rider.eventbus.event;

import java.io.Serializable;

/**
 * Posted when the rider asks for the street view of the pickup: the place (degrees) and its address.
 * The map hands it to the street view screen as its configuration.
 */
public class OpenStreetViewEvent implements Serializable {

    private final double latitude;
    private final double longitude;
    private final String address;

    public OpenStreetViewEvent(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }
}
