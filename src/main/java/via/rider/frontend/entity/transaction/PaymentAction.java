package via.rider.frontend.entity.transaction;

/**
 * Why a payment method or transaction is asked for.
 */
public enum PaymentAction {
    ADD_PAYMENT_METHOD,
    PURCHASE_CREDIT,
    BOOK_RIDE,
    TIP;

    /**
     * The action's name as the server writes it.
     */
    public String toValue() {
        return name().toLowerCase(java.util.Locale.US);
    }
}
