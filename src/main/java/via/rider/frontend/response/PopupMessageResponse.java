/*
 * Carries a popup's header, body text and show method, with the uuid going to the base response;
 * all three are strings kept as received and omitted from output when null. PopupResponse extends
 * it without adding fields.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * A popup the server asks the app to show.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PopupMessageResponse extends BaseResponse {
    private final String popupHeader;
    private final String popupMessage;
    /**
     * The show method is free text; this class does not interpret it or limit it to known values.
     */
    private final String showMethod;

    /**
     * Subclasses set all four values through this constructor, since the fields are private and
     * final.
     */
    @JsonCreator
    public PopupMessageResponse(@JsonProperty("uuid") final String uuid,
                                @JsonProperty("popup_header") final String popupHeader,
                                @JsonProperty("popup_message") final String popupMessage,
                                @JsonProperty("show_method") final String showMethod) {
        super(uuid);
        this.popupHeader = popupHeader;
        this.popupMessage = popupMessage;
        this.showMethod = showMethod;
    }

    @JsonProperty("popup_header")
    public String getPopupHeader() {
        return popupHeader;
    }

    @JsonProperty("popup_message")
    public String getPopupMessage() {
        return popupMessage;
    }

    @JsonProperty("show_method")
    public String getShowMethod() {
        return showMethod;
    }
}
