/*
 * Describes a web page for the app to open: its url, a success redirect url, a title and a web
 * view type string, plus the uuid kept by BaseResponse. Jackson builds it through the constructor,
 * and each field missing from the answer stays null and is dropped when the object is written.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/webview/details: the page to open.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WebDetailsResponse extends BaseResponse {
    private final String url;
    /**
     * The class only stores this value; nothing here compares or matches it against any page.
     */
    private final String successRedirectUrl;
    private final String title;
    /**
     * A free string, not an enum, so any web view type the server sends passes through as sent.
     */
    private final String webViewType;

    @JsonCreator
    public WebDetailsResponse(@JsonProperty("uuid") final String uuid,
                              @JsonProperty("url") final String url,
                              @JsonProperty("success_redirect_url") final String successRedirectUrl,
                              @JsonProperty("title") final String title,
                              @JsonProperty("web_view_type") final String webViewType) {
        super(uuid);
        this.url = url;
        this.successRedirectUrl = successRedirectUrl;
        this.title = title;
        this.webViewType = webViewType;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    @JsonProperty("success_redirect_url")
    public String getSuccessRedirectUrl() {
        return successRedirectUrl;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("web_view_type")
    public String getWebViewType() {
        return webViewType;
    }
}
