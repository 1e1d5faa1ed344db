/*
 * Holds a geocoding answer: the list of geocoded addresses from the JSON key results, and the
 * status string. Both are stored as received.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.booking.location.GeocodedAddress;

/**
 * Answer of Google's geocoding, directly or through the map proxy.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GeocodeResponse implements Serializable {
    /**
     * The Java name is geocodedAddressList, but the field is bound to the key results, so renaming
     * the field or getter leaves the JSON unchanged. Nothing here links status to this list, and a
     * null or empty list is kept as it came.
     */
    private final List<GeocodedAddress> geocodedAddressList;
    private final String status;

    @JsonCreator
    public GeocodeResponse(@JsonProperty("results") final List<GeocodedAddress> geocodedAddressList,
                           @JsonProperty("status") final String status) {
        this.geocodedAddressList = geocodedAddressList;
        this.status = status;
    }

    @JsonProperty("results")
    public List<GeocodedAddress> getGeocodedAddressList() {
        return geocodedAddressList;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }
}
