package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The payment session of a create-session answer.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaymentClientDataResult extends BraintreeSession {
    @JsonCreator
    public PaymentClientDataResult(@JsonProperty("client_token") final String clientToken,
                                   @JsonProperty("amount") final String amount,
                                   @JsonProperty("nonce") final String nonce,
                                   @JsonProperty("api_url") final String apiUrl,
                                   @JsonProperty("payment_session") final String paymentSession,
                                   @JsonProperty("terminal_number") final String terminalNumber,
                                   @JsonProperty("currency_name") final String currencyName,
                                   @JsonProperty("provider_locale") final String providerLocale,
                                   @JsonProperty("payment_action") final String paymentAction,
                                   @JsonProperty("client_encryption_key") final String clientEncryptionKey) {
        super(clientToken, amount, nonce, apiUrl, paymentSession, terminalNumber, currencyName, providerLocale, paymentAction, clientEncryptionKey);
    }
}
