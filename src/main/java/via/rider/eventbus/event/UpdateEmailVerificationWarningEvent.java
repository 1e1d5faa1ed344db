package via.rider.eventbus.event;

/**
 * Posted to update the email verification warning.
 */
public class UpdateEmailVerificationWarningEvent {
}
