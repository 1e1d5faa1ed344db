package via.rider.config;

/**
 * The colors a seasonal theme can replace; a theme names its colors by these constants.
 */
public enum CreditCardData {
    PRIMARY_COLOR,
    ACCENT_COLOR,
    BUTTON_COLOR,
    BUTTON_TEXT_COLOR
}
