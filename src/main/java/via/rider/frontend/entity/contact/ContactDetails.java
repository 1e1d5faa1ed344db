/*
 * How to reach the rider: an email string and a PhoneDetails, read through the Jackson constructor
 * and written back under email and phone.
 */
package via.rider.frontend.entity.contact;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.phone.PhoneDetails;

/**
 * How to reach the rider.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ContactDetails implements Serializable {
    private final String email;
    private final PhoneDetails phone;

    /**
     * Either part may be null, for example when only an email is given, and a null one is left out
     * of the output.
     */
    @JsonCreator
    public ContactDetails(@JsonProperty("email") final String email,
                          @JsonProperty("phone") final PhoneDetails phone) {
        this.email = email;
        this.phone = phone;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("phone")
    public PhoneDetails getPhone() {
        return phone;
    }
}
