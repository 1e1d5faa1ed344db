package via.rider.model.payments;

/**
 * Thrown when the payment provider could not create a nonce for a payment method.
 */
public class NonceCreationException extends Exception {

    private final Integer statusCode;

    public NonceCreationException(Exception cause, Integer statusCode) {
        super(cause);
        this.statusCode = statusCode;
    }

    /** The provider's status code, or null. */
    public Integer getStatusCode() {
        return statusCode;
    }

    /** What failed, from the cause. */
    public String getReason() {
        return getCause() != null ? getCause().getMessage() : null;
    }

    public String getDetails() {
        return getCause() != null ? getCause().toString() : null;
    }
}
