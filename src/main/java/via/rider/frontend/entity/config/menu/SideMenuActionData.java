/*
 * Where a side menu item leads, as a package name and a URL, both optional strings read and
 * written by Jackson under package_name and url.
 */
package via.rider.frontend.entity.config.menu;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Where a side menu item leads.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SideMenuActionData implements Serializable {
    private final String packageName;
    private final String url;

    /**
     * Neither value is checked or parsed here, and either may be null; null ones are omitted on
     * output.
     */
    @JsonCreator
    public SideMenuActionData(@JsonProperty("package_name") final String packageName,
                              @JsonProperty("url") final String url) {
        this.packageName = packageName;
        this.url = url;
    }

    @JsonProperty("package_name")
    public String getPackageName() {
        return packageName;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }
}
