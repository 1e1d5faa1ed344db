package via.rider.model;

import java.io.Serializable;

/**
 * The rider details a sign-up deeplink brings (also those of a new single-sign-on rider), which
 * pre-fill the sign-up screen.
 */
public class ProfileDeeplink implements Serializable {

    private final String firstName;
    private final String lastName;
    private final String phone;
    private final String email;
    private final String deeplinkId;
    private final String promoCode;
    private final String countryCode;

    public ProfileDeeplink(String firstName, String lastName, String phone, String email, String deeplinkId, String promoCode, String countryCode) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.email = email;
        this.deeplinkId = deeplinkId;
        this.promoCode = promoCode;
        this.countryCode = countryCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    /** The ISO code of the phone number's country. */
    public String getCountryCode() {
        return countryCode;
    }
}
