/*
 * Carries a card's number, security code, expiry month and expiry year as already-encrypted
 * strings, which this class only stores and hands on. Jackson reads them through the constructor
 * and writes them back under the encrypted_ keys, leaving out any that are null, so a partly
 * filled object yields a partial JSON object.
 */
package via.rider.frontend.entity.card;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Card data encrypted by the payment provider's SDK.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreditCardDetails implements Serializable {
    private final String encryptedNumber;
    private final String encryptedSecurityCode;
    private final String encryptedExpiryMonth;
    private final String encryptedExpiryYear;

    /**
     * No value is checked or decrypted here; the strings pass through unchanged in both
     * directions, so whatever produced them decides their format.
     */
    @JsonCreator
    public CreditCardDetails(@JsonProperty("encrypted_number") final String encryptedNumber,
                             @JsonProperty("encrypted_security_code") final String encryptedSecurityCode,
                             @JsonProperty("encrypted_expiry_month") final String encryptedExpiryMonth,
                             @JsonProperty("encrypted_expiry_year") final String encryptedExpiryYear) {
        this.encryptedNumber = encryptedNumber;
        this.encryptedSecurityCode = encryptedSecurityCode;
        this.encryptedExpiryMonth = encryptedExpiryMonth;
        this.encryptedExpiryYear = encryptedExpiryYear;
    }

    @JsonProperty("encrypted_number")
    public String getEncryptedNumber() {
        return encryptedNumber;
    }

    @JsonProperty("encrypted_security_code")
    public String getEncryptedSecurityCode() {
        return encryptedSecurityCode;
    }

    @JsonProperty("encrypted_expiry_month")
    public String getEncryptedExpiryMonth() {
        return encryptedExpiryMonth;
    }

    @JsonProperty("encrypted_expiry_year")
    public String getEncryptedExpiryYear() {
        return encryptedExpiryYear;
    }
}
