/*
 * One place suggestion, made of a display text and a place id, built by Jackson through the
 * annotated constructor. It implements Serializable and stores only strings, so Java serialization
 * can write it.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One prediction of Google's place autocomplete.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AutocompletePrediction implements Serializable {
    private final String description;
    private final String placeId;

    /**
     * There is no base response and no uuid here. Either key may be missing, which leaves that
     * field null.
     */
    @JsonCreator
    public AutocompletePrediction(@JsonProperty("description") final String description,
                                  @JsonProperty("place_id") final String placeId) {
        this.description = description;
        this.placeId = placeId;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("place_id")
    public String getPlaceId() {
        return placeId;
    }
}
