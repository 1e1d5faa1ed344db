package via.rider.frontend.entity.verification;

/**
 * How a phone verification code reaches the rider.
 */
public enum VerificationType {
    SMS,
    CALL
}
