/*
 * Describes a provider that has no proposal for the request: a header text, a body text and an
 * optional ProviderAction, all set once through the Jackson constructor.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A provider that has no proposal for this request, with why and what to do.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UnavailableProvider implements Serializable {
    private final String header;
    private final String body;
    /**
     * Null when the server offers no action; with NON_NULL it is then left out when the object is
     * serialized again.
     */
    private final ProviderAction action;

    @JsonCreator
    public UnavailableProvider(@JsonProperty("header") final String header,
                               @JsonProperty("body") final String body,
                               @JsonProperty("action") final ProviderAction action) {
        this.header = header;
        this.body = body;
        this.action = action;
    }

    @JsonProperty("header")
    public String getHeader() {
        return header;
    }

    @JsonProperty("body")
    public String getBody() {
        return body;
    }

    @JsonProperty("action")
    public ProviderAction getAction() {
        return action;
    }
}
