package via.rider.model.payments;

/**
 * Thrown when a payment provider is asked for something its payment method cannot do.
 */
public class PaymentMethodNotSupportedException extends Exception {

    public PaymentMethodNotSupportedException() {
        super("Payment method not supported");
    }
}
