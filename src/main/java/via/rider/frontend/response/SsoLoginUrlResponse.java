/*
 * Reply to the SSO login URL call, carrying one url string next to the uuid passed to
 * BaseResponse. Jackson builds it through the constructor; the URL is stored unchecked and omitted
 * on output when null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/sso_login_url/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SsoLoginUrlResponse extends BaseResponse {
    private final String url;

    @JsonCreator
    public SsoLoginUrlResponse(@JsonProperty("uuid") final String uuid,
                               @JsonProperty("url") final String url) {
        super(uuid);
        this.url = url;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }
}
