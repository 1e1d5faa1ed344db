package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /public_transit/timetable/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PublicTransportTimetableResponse extends BaseResponse {
    private final String lineName;
    private final List<Long> departures;

    @JsonCreator
    public PublicTransportTimetableResponse(@JsonProperty("uuid") final String uuid,
                                            @JsonProperty("line_name") final String lineName,
                                            @JsonProperty("departures") final List<Long> departures) {
        super(uuid);
        this.lineName = lineName;
        this.departures = departures;
    }

    @JsonProperty("line_name")
    public String getLineName() {
        return lineName;
    }

    @JsonProperty("departures")
    public List<Long> getDepartures() {
        return departures;
    }
}
