/*
 * Collects facts about a 3DS check into a private ThreeDsState and turns them into analytics
 * events. logRequest sends security_3ds_request and logResponse sends security_3ds_response, both
 * through AnalyticsLogger. The provider type and request reason must be set before either log
 * call, since both are dereferenced when the attributes are built, and a null one throws
 * NullPointerException. The state lives as long as the tracker, so each event reports the last
 * values set.
 */
package via.rider.model.payments;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.transaction.PaymentAction;
import via.rider.infra.analytics.AnalyticsLogger;

public class ThreeDsTracker {

    private final ThreeDsState state = new ThreeDsState();

    public void setSucceeded(boolean succeeded) {
        state.setSucceeded(succeeded);
    }

    public void setAmount(String amount) {
        state.setAmount(amount);
    }

    public void setRequestReason(PaymentAction requestReason) {
        state.setRequestReason(requestReason);
    }

    public void setTransactionId(String transactionId) {
        state.setTransactionId(transactionId);
    }

    public void setProviderType(PaymentProviderType providerType) {
        state.setProviderType(providerType);
    }

    /**
     * Reads whatever the setters last stored, so call it after setProviderType and
     * setRequestReason.
     */
    public void logRequest() {
        logRequestEvent(
                state.getProviderType(),
                state.getRequestReason(),
                state.getAmount(),
                state.getTransactionId()
        );
    }

    /**
     * The result is reported as success when e is null and as fail otherwise. The other values
     * come from the stored state.
     */
    public void logResponse(String amount, Throwable e) {
        logResponseEvent(
                e == null,
                state.isSucceeded(),
                state.getProviderType(),
                state.getRequestReason(),
                state.getAmount(),
                state.getTransactionId()
        );
    }

    @SuppressWarnings("WeakerAccess")
    private void logRequestEvent(PaymentProviderType providerType, PaymentAction requestReason, String transactionId, String amount) {
        @SuppressWarnings("serial")
        Map<String, String> attributes = new HashMap<String, String>() {{
            put("provider_name", providerType.toString());
            put("request_reason", requestReason.toValue());
            put("transaction_id", transactionId);
            put("amount", amount);
        }};
        AnalyticsLogger.logCustomProperty("security_3ds_request", MParticle.EventType.Transaction, attributes);
    }

    @SuppressWarnings("WeakerAccess")
    private void logResponseEvent(boolean isSuccess, boolean is3DsRequired, PaymentProviderType providerType, PaymentAction requestReason, String transactionId, String amount) {
        Map<String, String> attributes = new HashMap<>();

        attributes.put("result", (isSuccess ? "success" : "fail").toLowerCase());
        // Derived from the stored succeeded flag, giving "Yes" or "No".
        attributes.put("need_3ds", is3DsRequired ? "Yes" : "No");
        attributes.put("provider_name", providerType.toString());
        // toValue supplies the reported text of the reason; a null reason throws here.
        attributes.put("request_reason", requestReason.toValue());
        attributes.put("transaction_id", transactionId);
        attributes.put("amount", amount);
        AnalyticsLogger.logCustomProperty("security_3ds_response", MParticle.EventType.Transaction, attributes);
    }
}
