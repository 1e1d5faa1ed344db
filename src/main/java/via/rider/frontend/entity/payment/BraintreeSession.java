/*
 * Carries a payment session the server opened for a payment provider as ten plain strings: client
 * token, amount, nonce, API URL, session id, terminal number, currency name, provider locale,
 * payment action and a client encryption key. Jackson reads them through the constructor and
 * writes them back under the same snake_case keys, omitting any that are null. Nothing here
 * requires any field to be set, so callers must null-check the ones they use.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A payment session opened by the server for a payment provider.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BraintreeSession implements Serializable {
    private final String clientToken;
    /**
     * amount is a string, not a number, so a value sent as the JSON string 12.50 keeps its
     * trailing zero, and any parsing or rounding is left to callers.
     */
    private final String amount;
    private final String nonce;
    private final String apiUrl;
    private final String paymentSession;
    private final String terminalNumber;
    /**
     * currencyName is free text rather than a currency type, so its format is whatever the server
     * sends.
     */
    private final String currencyName;
    private final String providerLocale;
    private final String paymentAction;
    /**
     * The client encryption key is stored and returned as given, and it is written back out on
     * serialization unless it is null.
     */
    private final String clientEncryptionKey;

    @JsonCreator
    public BraintreeSession(@JsonProperty("client_token") final String clientToken,
                            @JsonProperty("amount") final String amount,
                            @JsonProperty("nonce") final String nonce,
                            @JsonProperty("api_url") final String apiUrl,
                            @JsonProperty("payment_session") final String paymentSession,
                            @JsonProperty("terminal_number") final String terminalNumber,
                            @JsonProperty("currency_name") final String currencyName,
                            @JsonProperty("provider_locale") final String providerLocale,
                            @JsonProperty("payment_action") final String paymentAction,
                            @JsonProperty("client_encryption_key") final String clientEncryptionKey) {
        this.clientToken = clientToken;
        this.amount = amount;
        this.nonce = nonce;
        this.apiUrl = apiUrl;
        this.paymentSession = paymentSession;
        this.terminalNumber = terminalNumber;
        this.currencyName = currencyName;
        this.providerLocale = providerLocale;
        this.paymentAction = paymentAction;
        this.clientEncryptionKey = clientEncryptionKey;
    }

    @JsonProperty("client_token")
    public String getClientToken() {
        return clientToken;
    }

    @JsonProperty("amount")
    public String getAmount() {
        return amount;
    }

    @JsonProperty("nonce")
    public String getNonce() {
        return nonce;
    }

    @JsonProperty("api_url")
    public String getApiUrl() {
        return apiUrl;
    }

    @JsonProperty("payment_session")
    public String getPaymentSession() {
        return paymentSession;
    }

    @JsonProperty("terminal_number")
    public String getTerminalNumber() {
        return terminalNumber;
    }

    @JsonProperty("currency_name")
    public String getCurrencyName() {
        return currencyName;
    }

    @JsonProperty("provider_locale")
    public String getProviderLocale() {
        return providerLocale;
    }

    @JsonProperty("payment_action")
    public String getPaymentAction() {
        return paymentAction;
    }

    @JsonProperty("client_encryption_key")
    public String getClientEncryptionKey() {
        return clientEncryptionKey;
    }
}
