/*
 * Immutable Jackson model of a walking route's two ends. Unlike the other location models here, it
 * holds Maps SDK LatLng values directly instead of GeoPoint. The JSON shape of each end therefore
 * depends on how the mapper handles LatLng, not on the lat/lng properties GeoPoint declares.
 */
package via.rider.frontend.booking.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A walking route wanted between two points (walk to the pickup, walk from the dropoff).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WalkingRouteRequest implements Serializable {
    private final LatLng origin;
    private final LatLng destination;

    @JsonCreator
    public WalkingRouteRequest(@JsonProperty("origin") final LatLng origin,
                               @JsonProperty("destination") final LatLng destination) {
        this.origin = origin;
        this.destination = destination;
    }

    @JsonProperty("origin")
    public LatLng getOrigin() {
        return origin;
    }

    @JsonProperty("destination")
    public LatLng getDestination() {
        return destination;
    }
}
