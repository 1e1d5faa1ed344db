/*
 * One point of a snap-to-road reply: a GeoPoint location and a place id string. It is read from
 * the location and place_id keys and written back with nulls omitted. SnapToRoadResponse holds a
 * list of these.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.booking.location.GeoPoint;

/**
 * A point of Google's snap-to-road answer.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SnappedPoint implements Serializable {
    private final GeoPoint location;
    /**
     * An identifier string that this class only stores and returns; nothing here interprets it.
     */
    private final String placeId;

    @JsonCreator
    public SnappedPoint(@JsonProperty("location") final GeoPoint location,
                        @JsonProperty("place_id") final String placeId) {
        this.location = location;
        this.placeId = placeId;
    }

    @JsonProperty("location")
    public GeoPoint getLocation() {
        return location;
    }

    @JsonProperty("place_id")
    public String getPlaceId() {
        return placeId;
    }
}
