/*
 * Reports whether a phone verification step succeeded and, optionally, the web view state to show
 * next, along with the uuid held by BaseResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.verification.WebViewState;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/phone/verification/start and check.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VerificationResponse extends BaseResponse {
    /**
     * A primitive boolean: an answer without "success" reads as false under Jackson's default
     * settings, and NON_NULL never omits it on output, since it can't be null.
     */
    private final boolean success;
    /**
     * Null unless the server sends a web view state, in which case it is left out when the object
     * is written.
     */
    private final WebViewState webViewState;

    @JsonCreator
    public VerificationResponse(@JsonProperty("uuid") final String uuid,
                                @JsonProperty("success") final boolean success,
                                @JsonProperty("web_view_state") final WebViewState webViewState) {
        super(uuid);
        this.success = success;
        this.webViewState = webViewState;
    }

    @JsonProperty("success")
    public boolean isSuccess() {
        return success;
    }

    @JsonProperty("web_view_state")
    public WebViewState getWebViewState() {
        return webViewState;
    }
}
