package via.rider.frontend.ride.payment;

/**
 * How the rider's rides are billed.
 */
public enum BillingType {
    NONE,
    CREDIT_CARD,
    RIDE_CREDIT,
    SUBSCRIPTION,
    INVOICE
}
