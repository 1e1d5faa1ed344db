package via.rider.frontend.entity.profile;

/**
 * Whether a profile is the rider's personal one or a business one.
 */
public enum PersonaType {
    PERSONAL,
    BUSINESS
}
