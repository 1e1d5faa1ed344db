/*
 * Describes the app build and the device it runs on, namely the app version, build number, OS type
 * and version, device model and locale, as one JSON object. Jackson reads it through the annotated
 * constructor and writes it with the getters, leaving out any field that is null. All fields are
 * final and hold immutable types, so a built instance never changes.
 */
package via.rider.frontend.ride.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Version details of the app and device sent as "client_details" with every rider call.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ClientDetails implements Serializable {
    private final String appVersion;
    /**
     * An Integer, so an unknown build number can stay null and be omitted instead of being sent as
     * 0.
     */
    private final Integer buildNumber;
    private final String osType;
    private final String osVersion;
    private final String deviceModel;
    /**
     * A plain string whose format is whatever the caller passes; nothing here checks it.
     */
    private final String locale;

    @JsonCreator
    public ClientDetails(@JsonProperty("app_version") final String appVersion,
                         @JsonProperty("build_number") final Integer buildNumber,
                         @JsonProperty("os_type") final String osType,
                         @JsonProperty("os_version") final String osVersion,
                         @JsonProperty("device_model") final String deviceModel,
                         @JsonProperty("locale") final String locale) {
        this.appVersion = appVersion;
        this.buildNumber = buildNumber;
        this.osType = osType;
        this.osVersion = osVersion;
        this.deviceModel = deviceModel;
        this.locale = locale;
    }

    @JsonProperty("app_version")
    public String getAppVersion() {
        return appVersion;
    }

    @JsonProperty("build_number")
    public Integer getBuildNumber() {
        return buildNumber;
    }

    @JsonProperty("os_type")
    public String getOsType() {
        return osType;
    }

    @JsonProperty("os_version")
    public String getOsVersion() {
        return osVersion;
    }

    @JsonProperty("device_model")
    public String getDeviceModel() {
        return deviceModel;
    }

    @JsonProperty("locale")
    public String getLocale() {
        return locale;
    }
}
