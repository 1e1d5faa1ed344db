/*
 * Asks for ride proposals. It carries a ProposalDetails object, an address type and state name,
 * the ab_values map, an optional time slot and recurring series, and a pickup time. Jackson binds
 * all seven own fields plus the shared ones by key name through the creator and writes them back
 * through getters, leaving out null ones. A request without a time slot or series therefore simply
 * omits those keys.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import via.rider.frontend.entity.ride.ProposalDetails;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesDetails;
import via.rider.frontend.ride.model.prescheduled.RideTimeslot;

/**
 * Body of /ops/rider/proposal/get: where from and to, when and with whom.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProposalsRequest extends BaseRiderRequest {
    private final String addressType;
    private final ProposalDetails proposalDetails;
    private final String stateName;
    /**
     * String-to-String pairs sent as a JSON object. The map is kept as given, with no copy, and an
     * empty map is still written as {} since only null is left out.
     */
    private final Map<String,String> abValues;
    /**
     * RideTimeslot and RecurringSeriesDetails are the same types BaseRequest2 takes in
     * RecurringEditRequest, so both bodies describe a slot and a series the same way.
     */
    private final RideTimeslot rideTimeslot;
    private final RecurringSeriesDetails recurringSeriesDetails;
    /**
     * Boxed, so a body without pickup_time binds to null; nothing here compares it with the time
     * slot.
     */
    private final Long pickupTime;

    @JsonCreator
    public ProposalsRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                            @JsonProperty("city_id") final Long cityId,
                            @JsonProperty("client_details") final ClientDetails clientDetails,
                            @JsonProperty("address_type") final String addressType,
                            @JsonProperty("proposal_details") final ProposalDetails proposalDetails,
                            @JsonProperty("state_name") final String stateName,
                            @JsonProperty("ab_values") final Map<String,String> abValues,
                            @JsonProperty("ride_timeslot") final RideTimeslot rideTimeslot,
                            @JsonProperty("recurring_series_details") final RecurringSeriesDetails recurringSeriesDetails,
                            @JsonProperty("pickup_time") final Long pickupTime) {
        // The shared rider fields go to BaseRiderRequest, and the seven own fields follow.
        super(whosAsking, cityId, clientDetails);
        this.addressType = addressType;
        this.proposalDetails = proposalDetails;
        this.stateName = stateName;
        this.abValues = abValues;
        this.rideTimeslot = rideTimeslot;
        this.recurringSeriesDetails = recurringSeriesDetails;
        this.pickupTime = pickupTime;
    }

    @JsonProperty("address_type")
    public String getAddressType() {
        return addressType;
    }

    @JsonProperty("proposal_details")
    public ProposalDetails getProposalDetails() {
        return proposalDetails;
    }

    @JsonProperty("state_name")
    public String getStateName() {
        return stateName;
    }

    @JsonProperty("ab_values")
    public Map<String,String> getAbValues() {
        return abValues;
    }

    @JsonProperty("ride_timeslot")
    public RideTimeslot getRideTimeslot() {
        return rideTimeslot;
    }

    @JsonProperty("recurring_series_details")
    public RecurringSeriesDetails getRecurringSeriesDetails() {
        return recurringSeriesDetails;
    }

    @JsonProperty("pickup_time")
    public Long getPickupTime() {
        return pickupTime;
    }
}
