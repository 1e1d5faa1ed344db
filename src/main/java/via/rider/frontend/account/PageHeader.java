package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Model holding a page's title and subtitle.
 */
public class PageHeader {

    /**
     * Public fields read directly by Jackson; there is no creator, so the default constructor is
     * used.
     */
    @JsonProperty("sub_title")
    public String pageSubTitle;

    @JsonProperty("page_title")
    public String pageTitle;

}
