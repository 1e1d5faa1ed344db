/*
 * Holds an IBAN and an owner name, read and written by Jackson under the keys iban_number and
 * owner_name. AdyenPaymentMethod serializes it for SEPA.
 */
package via.rider.model.payments;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BankAccountDetails {
    private String mIbanNumber;
    private String mOwnerName;

    public BankAccountDetails(@JsonProperty("iban_number") String ibanNumber, @JsonProperty("owner_name") String ownerName) {
        mIbanNumber = ibanNumber;
        mOwnerName = ownerName;
    }

    @JsonProperty("iban_number")
    public String getIbanNumber() {
        return mIbanNumber;
    }

    @JsonProperty("owner_name")
    public String getOwnerName () {
        return mOwnerName;
    }
}
