/*
 * Pairs one PlaceDetails result with a status string; it extends no base class, has no uuid and
 * implements Serializable directly.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Answer of Google's place details, directly or through the map proxy.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PlacesResponse implements Serializable {
    private final PlaceDetails result;
    /**
     * The status is kept as raw text and compared to nothing here; result may be null, for example
     * when its key is absent.
     */
    private final String status;

    @JsonCreator
    public PlacesResponse(@JsonProperty("result") final PlaceDetails result,
                          @JsonProperty("status") final String status) {
        this.result = result;
        this.status = status;
    }

    @JsonProperty("result")
    public PlaceDetails getResult() {
        return result;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }
}
