/*
 * Maps sign-up data to and from JSON with Jackson: four values come through the creator, the
 * outside login through its annotated setter, and any null value is left out of the written JSON.
 */
package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.contact.ContactDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails2;
import via.rider.frontend.entity.profile.PersonName;

/**
 * What a new rider enters at sign-up: name, contact and the payment method to start with.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AccountProfileRequest implements Serializable {
    private final PersonName personName;
    private final ContactDetails contactDetails;
    private final String password;
    /**
     * Not final, so setPaymentMethodForInit may replace the method after the object is built; a
     * null method is dropped from the JSON.
     */
    private PaymentMethodDetails2 paymentMethodForInit;
    /** The outside identity (Google, the organisation's web login) a new rider signs up with, to tie the account to. */
    private String externalLoginDetails;

    /**
     * Jackson builds the object here; a key absent from the JSON leaves its argument null.
     */
    @JsonCreator
    public AccountProfileRequest(@JsonProperty("person_name") final PersonName personName,
                                 @JsonProperty("contact_details") final ContactDetails contactDetails,
                                 @JsonProperty("password") final String password,
                                 @JsonProperty("payment_method_for_init") final PaymentMethodDetails2 paymentMethodForInit) {
        this.personName = personName;
        this.contactDetails = contactDetails;
        this.password = password;
        this.paymentMethodForInit = paymentMethodForInit;
    }

    @JsonProperty("person_name")
    public PersonName getPersonName() {
        return personName;
    }

    @JsonProperty("contact_details")
    public ContactDetails getContactDetails() {
        return contactDetails;
    }

    /**
     * Written under the password key exactly as given; when it is null the key is omitted.
     */
    @JsonProperty("password")
    public String getPassword() {
        return password;
    }

    @JsonProperty("payment_method_for_init")
    public PaymentMethodDetails2 getPaymentMethodForInit() {
        return paymentMethodForInit;
    }

    public void setPaymentMethodForInit(final PaymentMethodDetails2 paymentMethodForInit) {
        this.paymentMethodForInit = paymentMethodForInit;
    }

    @JsonProperty("external_login_details")
    public String getExternalLoginDetails() {
        return externalLoginDetails;
    }

    /**
     * The creator does not take external_login_details, so Jackson fills it through this setter
     * after construction when reading JSON.
     */
    @JsonProperty("external_login_details")
    public void setExternalLoginDetails(final String externalLoginDetails) {
        this.externalLoginDetails = externalLoginDetails;
    }
}
