/*
 * Request body that adds the rider's device, language, app version, ride and action identifiers to
 * the base rider fields. Jackson builds it from JSON through the annotated constructor and writes
 * it back through the annotated getters. Because of NON_NULL, any of the five own fields left null
 * is dropped from the written JSON.
 */
package via.rider.frontend.request.concession.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.request.concession.BaseRiderRequest;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/live_support/action_view/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SupportActionViewRequest extends BaseRiderRequest {
    private final String deviceId;
    private final String language;
    private final String version;
    private final Long rideId;
    private final String actionId;

    /**
     * Every parameter maps one snake_case JSON key, and a key absent from the input arrives as
     * null, so rideId and all the string fields may be null.
     */
    @JsonCreator
    public SupportActionViewRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                    @JsonProperty("city_id") final Long cityId,
                                    @JsonProperty("client_details") final ClientDetails clientDetails,
                                    @JsonProperty("device_id") final String deviceId,
                                    @JsonProperty("language") final String language,
                                    @JsonProperty("version") final String version,
                                    @JsonProperty("ride_id") final Long rideId,
                                    @JsonProperty("action_id") final String actionId) {
        // The first three values are handed to the base request, and only the remaining five are
        // stored here.
        super(whosAsking, cityId, clientDetails);
        this.deviceId = deviceId;
        this.language = language;
        this.version = version;
        this.rideId = rideId;
        this.actionId = actionId;
    }

    @JsonProperty("device_id")
    public String getDeviceId() {
        return deviceId;
    }

    @JsonProperty("language")
    public String getLanguage() {
        return language;
    }

    @JsonProperty("version")
    public String getVersion() {
        return version;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("action_id")
    public String getActionId() {
        return actionId;
    }
}
