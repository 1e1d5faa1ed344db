package via.rider.model;

import java.io.Serializable;

/**
 * The rider details a sign-up deeplink brings, to fill in the profile.
 */
public class ProfileDeeplink implements Serializable {

    private final String firstName;
    private final String lastName;
    private final String email;
    private final String phone;
    private final String countryCode;
    private final String promoCode;
    private final String referrer;

    public ProfileDeeplink(String firstName, String lastName, String email, String phone, String countryCode, String promoCode, String referrer) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.countryCode = countryCode;
        this.promoCode = promoCode;
        this.referrer = referrer;
    }
}
