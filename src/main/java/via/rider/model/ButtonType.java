package via.rider.model;

/**
 * The map buttons.
 */
public enum ButtonType {
    LOCATION
}
