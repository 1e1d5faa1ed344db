package via.rider.callbacks.map;

/**
 * Told the nonce the payment provider created for a payment method, with the device data, or why it failed.
 */
public interface NonceCallback<NonceType> {

    void onNonceCreated(NonceType nonce, String deviceData);

    void onNonceFailed(Exception exception, Integer statusCode);
}
