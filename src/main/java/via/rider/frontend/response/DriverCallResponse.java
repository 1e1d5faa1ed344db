/*
 * Returns the driver-call info string for a ride request, next to the uuid kept by the base
 * response. The string is stored exactly as received and is dropped from output JSON when null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/ride/request_driver_call.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DriverCallResponse extends BaseResponse {
    private final String driverCallInfo;

    @JsonCreator
    public DriverCallResponse(@JsonProperty("uuid") final String uuid,
                              @JsonProperty("driver_call_info") final String driverCallInfo) {
        super(uuid);
        this.driverCallInfo = driverCallInfo;
    }

    @JsonProperty("driver_call_info")
    public String getDriverCallInfo() {
        return driverCallInfo;
    }
}
