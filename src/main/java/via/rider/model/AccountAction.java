package via.rider.model;

/**
 * What the rider did with the account, as reported to tracking.
 */
public enum AccountAction {
    SIGNUP, LOGIN
}
