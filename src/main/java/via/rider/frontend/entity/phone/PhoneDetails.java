/*
 * Holds a phone number and its country calling code as two strings exactly as given, read and
 * written under the e164_format and country_phone_code keys.
 */
package via.rider.frontend.entity.phone;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A phone number in E.164 form and its country calling code.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PhoneDetails implements Serializable {
    /**
     * No format check happens here, so any string, including one not in E.164 form, is stored and
     * written back unchanged.
     */
    private final String e164Format;
    private final String countryPhoneCode;

    @JsonCreator
    public PhoneDetails(@JsonProperty("e164_format") final String e164Format,
                        @JsonProperty("country_phone_code") final String countryPhoneCode) {
        this.e164Format = e164Format;
        this.countryPhoneCode = countryPhoneCode;
    }

    @JsonProperty("e164_format")
    public String getE164Format() {
        return e164Format;
    }

    @JsonProperty("country_phone_code")
    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }
}
