/*
 * A serializable snapshot of the last proposal request: origin and destination points with their
 * display names, and the passenger count. All of these are fixed at construction.
 */
package via.rider.model;

import java.io.Serializable;
import via.rider.frontend.booking.location.LocationPoint;

/**
 * The last proposal the rider asked for, kept to ask for it again: its origin, destination and passengers.
 */
public class LastProposalInfo implements Serializable {

    private final LocationPoint origin;
    private final LocationPoint destination;
    private final int passengerCount;
    private final String originName;
    private final String destinationName;
    /**
     * The only mutable field. The constructor leaves it out, so it stays 0 until setVoucherUpgrade
     * is called.
     */
    private int voucherUpgrade;

    public LastProposalInfo(LocationPoint origin, LocationPoint destination, int passengerCount, String originName, String destinationName) {
        this.origin = origin;
        this.destination = destination;
        this.passengerCount = passengerCount;
        this.originName = originName;
        this.destinationName = destinationName;
    }

    public LocationPoint getOrigin() {
        return origin;
    }

    public LocationPoint getDestination() {
        return destination;
    }

    public int getPassengerCount() {
        return passengerCount;
    }

    public String getOriginName() {
        return originName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setVoucherUpgrade(int voucherUpgrade) {
        this.voucherUpgrade = voucherUpgrade;
    }
}
