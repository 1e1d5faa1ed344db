/*
 * Bundles the rider-facing configuration: links, app settings, menu metadata, named web-login
 * integrations and sign-up restrictions. Jackson builds it through the annotated constructor,
 * handing the uuid to the base response. Each non-null field is written back under the same key it
 * was read from.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import via.rider.frontend.account.AppConfig;
import via.rider.frontend.account.ConfigurationLinks;
import via.rider.frontend.account.SignUpRestrictions;
import via.rider.frontend.account.WebLoginConfig;
import via.rider.frontend.entity.config.menu.MenuMetadata;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/configuration: the city's configuration for the rider.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConfigurationResponse2 extends BaseResponse {
    private final ConfigurationLinks links;
    /**
     * The field is named as a Map but typed AppConfig and read from app_configuration. The getter
     * keeps the Map name while the JSON key does not.
     */
    private final AppConfig appConfigurationMap;
    private final MenuMetadata menuMetadata;
    /**
     * The map is keyed by whatever names the server sends. A lookup for an unknown key returns
     * null, and the whole map is null when integrations is absent.
     */
    private final Map<String,WebLoginConfig> integrations;
    /**
     * This is read from login_configurations into a SignUpRestrictions object. The field and
     * getter keep the name derived from the JSON key, not the type's name.
     */
    private final SignUpRestrictions loginConfigurations;

    @JsonCreator
    public ConfigurationResponse2(@JsonProperty("uuid") final String uuid,
                                  @JsonProperty("links") final ConfigurationLinks links,
                                  @JsonProperty("app_configuration") final AppConfig appConfigurationMap,
                                  @JsonProperty("menu_metadata") final MenuMetadata menuMetadata,
                                  @JsonProperty("integrations") final Map<String,WebLoginConfig> integrations,
                                  @JsonProperty("login_configurations") final SignUpRestrictions loginConfigurations) {
        super(uuid);
        this.links = links;
        this.appConfigurationMap = appConfigurationMap;
        this.menuMetadata = menuMetadata;
        this.integrations = integrations;
        this.loginConfigurations = loginConfigurations;
    }

    @JsonProperty("links")
    public ConfigurationLinks getLinks() {
        return links;
    }

    @JsonProperty("app_configuration")
    public AppConfig getAppConfigurationMap() {
        return appConfigurationMap;
    }

    @JsonProperty("menu_metadata")
    public MenuMetadata getMenuMetadata() {
        return menuMetadata;
    }

    @JsonProperty("integrations")
    public Map<String,WebLoginConfig> getIntegrations() {
        return integrations;
    }

    @JsonProperty("login_configurations")
    public SignUpRestrictions getLoginConfigurations() {
        return loginConfigurations;
    }
}
