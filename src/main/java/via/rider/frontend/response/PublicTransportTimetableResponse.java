/*
 * Carries one transit line's timetable: the line name, lists of departure and arrival times, and
 * the walk to the stop. Jackson builds it through the annotated constructor, and only non-null
 * fields are written back.
 */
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
    /**
     * Stored as the reference Jackson passed. The constructor never compares its size with
     * arrivals, so index i has a partner in the other list only if the server sent lists of equal
     * length.
     */
    private final List<Long> departures;
    private final List<Long> arrivals;
    /**
     * A boxed Long, so a reply without walking_time_to_stop leaves it null, and the key is then
     * omitted when the response is reserialized.
     */
    private final Long walkingTimeToStop;

    @JsonCreator
    public PublicTransportTimetableResponse(@JsonProperty("uuid") final String uuid,
                                            @JsonProperty("line_name") final String lineName,
                                            @JsonProperty("departures") final List<Long> departures,
                                            @JsonProperty("arrivals") final List<Long> arrivals,
                                            @JsonProperty("walking_time_to_stop") final Long walkingTimeToStop) {
        super(uuid);
        this.lineName = lineName;
        this.departures = departures;
        this.arrivals = arrivals;
        this.walkingTimeToStop = walkingTimeToStop;
    }

    @JsonProperty("line_name")
    public String getLineName() {
        return lineName;
    }

    @JsonProperty("departures")
    public List<Long> getDepartures() {
        return departures;
    }

    /** When each departure arrives at the destination (epoch seconds), in the departures' order. */
    @JsonProperty("arrivals")
    public List<Long> getArrivals() {
        return arrivals;
    }

    /** The rider's walk from the origin to the stop, in seconds. */
    @JsonProperty("walking_time_to_stop")
    public Long getWalkingTimeToStop() {
        return walkingTimeToStop;
    }
}
