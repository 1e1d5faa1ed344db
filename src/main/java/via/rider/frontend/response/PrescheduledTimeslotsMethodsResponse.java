/*
 * Reports which timeslot methods are supported as a list of plain strings under
 * supported_timeslots_methods, with the uuid passed to the base response; the list is kept by
 * reference and omitted from output when null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /rider/trip/timeslots_methods.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PrescheduledTimeslotsMethodsResponse extends BaseResponse {
    /**
     * The entries are free text; no enum or check limits which method names may appear.
     */
    private final List<String> supportedTimeslotsMethods;

    @JsonCreator
    public PrescheduledTimeslotsMethodsResponse(@JsonProperty("uuid") final String uuid,
                                                @JsonProperty("supported_timeslots_methods") final List<String> supportedTimeslotsMethods) {
        super(uuid);
        this.supportedTimeslotsMethods = supportedTimeslotsMethods;
    }

    @JsonProperty("supported_timeslots_methods")
    public List<String> getSupportedTimeslotsMethods() {
        return supportedTimeslotsMethods;
    }
}
