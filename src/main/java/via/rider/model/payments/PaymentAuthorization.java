/*
 * Serializable value carrying a token, a retry count and an auto-commit flag into
 * PaymentMethod.requestPaymentNonce.
 */
package via.rider.model.payments;

import java.io.Serializable;

public class PaymentAuthorization implements Serializable {

    /**
     * Final and set only in the constructor, so an instance never changes after it is built.
     */
    private final String token;
    private final int retryCount;
    private final boolean autoCommit;

    // shouldThreeDSRun isn't used
    public PaymentAuthorization(final int retryCount, final String token, final boolean shouldThreeDSRun, final boolean isAutoCommit) {
        this.retryCount = retryCount;
        this.token = token;
        this.autoCommit = isAutoCommit;
    }

    public String getToken() {
        return token;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isAutoCommit() {
        return autoCommit;
    }

}
