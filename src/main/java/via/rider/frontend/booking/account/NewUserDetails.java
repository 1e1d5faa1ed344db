/*
 * Immutable Jackson model of a rider's profile fields from an external login. The annotated
 * constructor takes all eight snake_case properties, and each getter writes its field back under
 * the same name. Every field is a reference type, so any property missing from the JSON stays null
 * and NON_NULL drops it again on output; nothing here fills in defaults. Instances are built only
 * through the one constructor, and since every field is a String or Boolean they can also go
 * through Java serialization as they are.
 */
package via.rider.frontend.booking.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * What an external login knows about a rider who has no account yet.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NewUserDetails implements Serializable {
    private final String firstName;
    private final String lastName;
    private final String phoneNumber;
    private final String email;
    private final String countryCode;
    private final String externalLoginDetails;
    private final String missingDetailsMessage;
    /**
     * A Boolean rather than a boolean, so it has three states: true, false, or null when the
     * server sent nothing. Callers must handle null before unboxing it.
     */
    private final Boolean overrideBlockSignup;

    /**
     * Java callers must pass values in this parameter order, while Jackson matches them by
     * property name rather than by position.
     */
    @JsonCreator
    public NewUserDetails(@JsonProperty("first_name") final String firstName,
                          @JsonProperty("last_name") final String lastName,
                          @JsonProperty("phone_number") final String phoneNumber,
                          @JsonProperty("email") final String email,
                          @JsonProperty("country_code") final String countryCode,
                          @JsonProperty("external_login_details") final String externalLoginDetails,
                          @JsonProperty("missing_details_message") final String missingDetailsMessage,
                          @JsonProperty("override_block_signup") final Boolean overrideBlockSignup) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.countryCode = countryCode;
        this.externalLoginDetails = externalLoginDetails;
        this.missingDetailsMessage = missingDetailsMessage;
        this.overrideBlockSignup = overrideBlockSignup;
    }

    @JsonProperty("first_name")
    public String getFirstName() {
        return firstName;
    }

    @JsonProperty("last_name")
    public String getLastName() {
        return lastName;
    }

    @JsonProperty("phone_number")
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("country_code")
    public String getCountryCode() {
        return countryCode;
    }

    @JsonProperty("external_login_details")
    public String getExternalLoginDetails() {
        return externalLoginDetails;
    }

    @JsonProperty("missing_details_message")
    public String getMissingDetailsMessage() {
        return missingDetailsMessage;
    }

    @JsonProperty("override_block_signup")
    public Boolean getOverrideBlockSignup() {
        return overrideBlockSignup;
    }
}
