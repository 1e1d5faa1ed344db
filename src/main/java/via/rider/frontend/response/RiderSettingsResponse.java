/*
 * Carries settings as a flat map of string keys to string values, deserialized from the settings
 * object.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The rider's settings.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RiderSettingsResponse extends BaseResponse {
    /**
     * The getter hands out this same map reference, so a change made through it is seen by every
     * holder of this response.
     */
    private final Map<String,String> settings;

    @JsonCreator
    public RiderSettingsResponse(@JsonProperty("uuid") final String uuid,
                                 @JsonProperty("settings") final Map<String,String> settings) {
        super(uuid);
        this.settings = settings;
    }

    @JsonProperty("settings")
    public Map<String,String> getSettings() {
        return settings;
    }
}
