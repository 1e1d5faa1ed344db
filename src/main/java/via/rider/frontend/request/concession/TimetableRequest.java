package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /public_transit/timetable/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TimetableRequest extends BaseRiderRequest {
    private final Long poiId;

    @JsonCreator
    public TimetableRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                            @JsonProperty("city_id") final Long cityId,
                            @JsonProperty("client_details") final ClientDetails clientDetails,
                            @JsonProperty("poi_id") final Long poiId) {
        super(whosAsking, cityId, clientDetails);
        this.poiId = poiId;
    }

    @JsonProperty("poi_id")
    public Long getPoiId() {
        return poiId;
    }
}
