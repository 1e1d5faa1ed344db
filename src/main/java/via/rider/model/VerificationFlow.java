package via.rider.model;

/**
 * Why the phone number is verified: for a new profile or a changed one.
 */
public enum VerificationFlow {
    CREATE_PROFILE, EDIT_PROFILE
}
