package via.rider.eventbus.event;

/**
 * Posted when the service bounds are asked for or the service areas have been loaded.
 */
public class ServiceAreaEvent {

    public enum Kind {
        GET_SERVICE_BOUND, SERVICE_AREA_LOADED
    }

    private final Kind type;

    /** The service areas have been loaded. */
    public ServiceAreaEvent() {
        this(Kind.SERVICE_AREA_LOADED);
    }

    public ServiceAreaEvent(Kind type) {
        this.type = type;
    }

    public Kind getType() {
        return type;
    }
}
