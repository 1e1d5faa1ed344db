package via.rider.model;

/**
 * How the rider logged in.
 */
public enum LoginMethod {
    MANUAL, GOOGLE, WEB
}
