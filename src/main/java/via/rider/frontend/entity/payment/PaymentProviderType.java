package via.rider.frontend.entity.payment;

/**
 * Who processes a payment method; BRAINTREE unless the server says otherwise.
 */
public enum PaymentProviderType {
    BRAINTREE,
    ADYEN,
    CREDIT_GUARD,
    OPAL_CONNECT
}
