/*
 * Abstract base for the prescheduled bodies. It holds who asks, the city, the chosen timeslot, the
 * recurring series, the rider and the client details, and exposes each under a snake_case key for
 * Jackson. It does not extend BaseRiderRequest, so it carries whos_asking, city_id and
 * client_details itself. NON_NULL leaves out any null field.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesDetails;
import via.rider.frontend.ride.model.prescheduled.RideTimeslot;

/**
 * Body of the prescheduled (recurring) calls: who asks, for which city, the timeslot and series
 * the rider chose, and the app version.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class BaseRequest2 implements Serializable {
    private final BookingRequest whosAsking;
    private final Long cityId;
    private final RideTimeslot rideTimeslot;
    /**
     * A null series leaves recurring_series_details out of the body.
     */
    private final RecurringSeriesDetails recurringSeriesDetails;
    /**
     * Sent as its own rider_id key, separate from the credentials in whosAsking.
     */
    private final Long riderId;
    private final ClientDetails clientDetails;

    protected BaseRequest2(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                           @JsonProperty("city_id") final Long cityId,
                           @JsonProperty("ride_timeslot") final RideTimeslot rideTimeslot,
                           @JsonProperty("recurring_series_details") final RecurringSeriesDetails recurringSeriesDetails,
                           @JsonProperty("rider_id") final Long riderId,
                           @JsonProperty("client_details") final ClientDetails clientDetails) {
        this.whosAsking = whosAsking;
        this.cityId = cityId;
        this.rideTimeslot = rideTimeslot;
        this.recurringSeriesDetails = recurringSeriesDetails;
        this.riderId = riderId;
        this.clientDetails = clientDetails;
    }

    @JsonProperty("whos_asking")
    public BookingRequest getWhosAsking() {
        return whosAsking;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return cityId;
    }

    @JsonProperty("ride_timeslot")
    public RideTimeslot getRideTimeslot() {
        return rideTimeslot;
    }

    @JsonProperty("recurring_series_details")
    public RecurringSeriesDetails getRecurringSeriesDetails() {
        return recurringSeriesDetails;
    }

    @JsonProperty("rider_id")
    public Long getRiderId() {
        return riderId;
    }

    @JsonProperty("client_details")
    public ClientDetails getClientDetails() {
        return clientDetails;
    }
}
