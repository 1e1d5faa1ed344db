package via.rider.callbacks;

/**
 * A screen that lets the rider pick a payment method.
 */
public interface PaymentMethodSelectionListener {
}
