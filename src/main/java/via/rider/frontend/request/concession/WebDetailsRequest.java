/*
 * Asks for the details of a web page shown by the app. env, stage and locale are plain strings
 * passed on as received, and an optional pre_credit_transaction carries a nested transaction
 * request. Jackson reads all four through the creator constructor next to the shared fields handed
 * to BaseRiderRequest, and the getters write back only those that are set.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.transaction.PreCreditTransactionRequest;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/webview/details: which web page (stage) the app wants.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WebDetailsRequest extends BaseRiderRequest {
    private final String env;
    private final String stage;
    /**
     * Kept as the caller's string; no locale format is parsed or checked.
     */
    private final String locale;
    /**
     * A nested PreCreditTransactionRequest; when it is absent the value is null and the key is
     * dropped from the output.
     */
    private final PreCreditTransactionRequest preCreditTransaction;

    @JsonCreator
    public WebDetailsRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                             @JsonProperty("city_id") final Long cityId,
                             @JsonProperty("client_details") final ClientDetails clientDetails,
                             @JsonProperty("env") final String env,
                             @JsonProperty("stage") final String stage,
                             @JsonProperty("locale") final String locale,
                             @JsonProperty("pre_credit_transaction") final PreCreditTransactionRequest preCreditTransaction) {
        super(whosAsking, cityId, clientDetails);
        this.env = env;
        this.stage = stage;
        this.locale = locale;
        this.preCreditTransaction = preCreditTransaction;
    }

    @JsonProperty("env")
    public String getEnv() {
        return env;
    }

    @JsonProperty("stage")
    public String getStage() {
        return stage;
    }

    @JsonProperty("locale")
    public String getLocale() {
        return locale;
    }

    @JsonProperty("pre_credit_transaction")
    public PreCreditTransactionRequest getPreCreditTransaction() {
        return preCreditTransaction;
    }
}
