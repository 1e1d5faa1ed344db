/*
 * Request body listing configuration keys and a language on top of the common rider fields. It is
 * immutable after construction, and its Jackson creator and getters use the same keys.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/general/config/get: the configuration keys asked for.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConfigurationRequest extends BaseRiderRequest {
    private final String language;
    /**
     * Stored and returned as the same list reference, without a copy. A null list drops the keys
     * entry, while an empty list is still written as "keys":[] because NON_NULL only skips nulls.
     */
    private final List<String> keys;

    @JsonCreator
    public ConfigurationRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                @JsonProperty("city_id") final Long cityId,
                                @JsonProperty("client_details") final ClientDetails clientDetails,
                                @JsonProperty("language") final String language,
                                @JsonProperty("keys") final List<String> keys) {
        super(whosAsking, cityId, clientDetails);
        this.language = language;
        this.keys = keys;
    }

    @JsonProperty("language")
    public String getLanguage() {
        return language;
    }

    @JsonProperty("keys")
    public List<String> getKeys() {
        return keys;
    }
}
