/*
 * Request body for signing in with an email and password, plus a device id, an api key and an
 * optional position, on top of the common rider fields. Jackson reads and writes each field under
 * its snake_case name.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/login.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LoginRequest extends BaseRiderRequest {
    private final String email;
    private final String password;
    private final String deviceId;
    private final String apiKey;
    /**
     * Optional: a login built without a position omits location, so the body holds only the
     * non-null credentials and common fields.
     */
    private final GeoPoint location;

    @JsonCreator
    public LoginRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                        @JsonProperty("city_id") final Long cityId,
                        @JsonProperty("client_details") final ClientDetails clientDetails,
                        @JsonProperty("email") final String email,
                        @JsonProperty("password") final String password,
                        @JsonProperty("device_id") final String deviceId,
                        @JsonProperty("api_key") final String apiKey,
                        @JsonProperty("location") final GeoPoint location) {
        super(whosAsking, cityId, clientDetails);
        this.email = email;
        this.password = password;
        this.deviceId = deviceId;
        this.apiKey = apiKey;
        this.location = location;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("password")
    public String getPassword() {
        return password;
    }

    @JsonProperty("device_id")
    public String getDeviceId() {
        return deviceId;
    }

    @JsonProperty("api_key")
    public String getApiKey() {
        return apiKey;
    }

    @JsonProperty("location")
    public GeoPoint getLocation() {
        return location;
    }
}
