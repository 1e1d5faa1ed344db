/*
 * Returns configuration values as a string-to-string map under share_configuration. It is parsed
 * through the annotated constructor with the uuid passed to the base response.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/general/config/get: the asked keys and their values.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConfigurationResponse extends BaseResponse {
    /**
     * Both keys and values are raw strings. A key the server did not send is simply missing, so
     * get returns null for it, and the whole map is null when the JSON lacks it.
     */
    private final Map<String,String> shareConfiguration;

    @JsonCreator
    public ConfigurationResponse(@JsonProperty("uuid") final String uuid,
                                 @JsonProperty("share_configuration") final Map<String,String> shareConfiguration) {
        super(uuid);
        this.shareConfiguration = shareConfiguration;
    }

    @JsonProperty("share_configuration")
    public Map<String,String> getShareConfiguration() {
        return shareConfiguration;
    }
}
