package via.rider.frontend.booking.account;

/**
 * Whether the rider has confirmed the email address.
 */
public enum EmailVerificationState {
    VERIFIED,
    NOT_VERIFIED,
    PENDING
}
