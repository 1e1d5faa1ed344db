package via.rider.frontend.request.concession;

/**
 * Which Google web call a map proxy request stands for.
 */
public enum MapRequestType {
    AUTOCOMPLETE,
    DIRECTIONS,
    GEOCODE,
    REVERSE_GEOCODE,
    SNAP_TO_ROAD,
    PLACES
}
