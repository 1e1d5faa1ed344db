package via.rider.frontend.entity.payment;

/**
 * Kinds of payment method the server knows.
 */
public enum PaymentMethodType {
    CREDIT_CARD,
    VOUCHER,
    SEPA,
    CASH,
    PAYPAL,
    OPAL_PAY,
    OPAL_CONNECT,
    GOOGLE_PAY;

    /**
     * The type's name as the server writes it.
     */
    public String getServerName() {
        return name().toLowerCase(java.util.Locale.US);
    }

    /**
     * Whether paying this way needs a nonce from the payment provider first.
     */
    public boolean isNoncePaymentRequired() {
        return this == PAYPAL || this == GOOGLE_PAY;
    }

    /**
     * The type for a name as the server or the name() writes it; null when unknown.
     */
    public static PaymentMethodType forValue(final String value) {
        if (value != null) {
            for (PaymentMethodType type : values()) {
                if (type.name().equalsIgnoreCase(value) || type.getServerName().equals(value)) {
                    return type;
                }
            }
        }
        return null;
    }
}
