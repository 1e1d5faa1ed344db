/*
 * A list of place predictions plus the service's status string, read straight from the JSON
 * through the annotated constructor with no base response or uuid.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of Google's place autocomplete, directly or through the map proxy.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AutocompleteResponse implements Serializable {
    private final List<AutocompletePrediction> predictions;
    /**
     * The status is kept as raw text and nothing here checks it, so callers must compare it
     * themselves before reading the predictions.
     */
    private final String status;

    @JsonCreator
    public AutocompleteResponse(@JsonProperty("predictions") final List<AutocompletePrediction> predictions,
                                @JsonProperty("status") final String status) {
        this.predictions = predictions;
        this.status = status;
    }

    @JsonProperty("predictions")
    public List<AutocompletePrediction> getPredictions() {
        return predictions;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }
}
