package via.rider.eventbus.event;

/**
 * Posted when the rider changes the passenger count after the ride was booked.
 */
public class UpdatePassengersCountPostBookingEvent extends PassengerCountChangeEvent {

    private final int extraPassengers;

    public UpdatePassengersCountPostBookingEvent(int currentCount, int requestedCount, int extraPassengers) {
        super(currentCount, requestedCount);
        this.extraPassengers = extraPassengers;
    }

    public int getExtraPassengers() {
        return extraPassengers;
    }

    public int getPassengersCount() {
        return getRequestedCount();
    }
}
