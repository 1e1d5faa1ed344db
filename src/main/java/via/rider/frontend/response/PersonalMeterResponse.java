/*
 * Wraps a single PersonalMeter under the key personal_meter_info and passes the uuid to the base
 * response; Jackson builds it through the annotated constructor and drops the field from output
 * when it is null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.booking.ride.PersonalMeter;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/ride/personal_meter/info.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PersonalMeterResponse extends BaseResponse {
    /**
     * Held as received; nothing here reads or checks the meter's contents.
     */
    private final PersonalMeter personalMeterInfo;

    @JsonCreator
    public PersonalMeterResponse(@JsonProperty("uuid") final String uuid,
                                 @JsonProperty("personal_meter_info") final PersonalMeter personalMeterInfo) {
        super(uuid);
        this.personalMeterInfo = personalMeterInfo;
    }

    @JsonProperty("personal_meter_info")
    public PersonalMeter getPersonalMeterInfo() {
        return personalMeterInfo;
    }
}
