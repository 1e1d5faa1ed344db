/*
 * Reuses the popup fields of PopupMessageResponse under its own type; the annotated constructor is
 * repeated because Java does not inherit constructors and Jackson needs a creator on the class it
 * builds, and all four values are passed straight up.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer of /account/rider/pricing_scheme/popup.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PopupResponse extends PopupMessageResponse {
    @JsonCreator
    public PopupResponse(@JsonProperty("uuid") final String uuid,
                         @JsonProperty("popup_header") final String popupHeader,
                         @JsonProperty("popup_message") final String popupMessage,
                         @JsonProperty("show_method") final String showMethod) {
        super(uuid, popupHeader, popupMessage, showMethod);
    }
}
