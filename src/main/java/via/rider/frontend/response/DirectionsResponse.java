/*
 * Holds a directions answer as a list of routes and a status string, which Jackson fills through
 * the constructor by the keys routes and status. Each DirectionsRoute in the list holds one
 * EncodedPolyline.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of Google's directions, directly or through the map proxy.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DirectionsResponse implements Serializable {
    /**
     * Java serialization of this object reaches DirectionsRoute and EncodedPolyline, and both of
     * them implement Serializable.
     */
    private final List<DirectionsRoute> routes;
    private final String status;

    @JsonCreator
    public DirectionsResponse(@JsonProperty("routes") final List<DirectionsRoute> routes,
                              @JsonProperty("status") final String status) {
        this.routes = routes;
        this.status = status;
    }

    @JsonProperty("routes")
    public List<DirectionsRoute> getRoutes() {
        return routes;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }
}
