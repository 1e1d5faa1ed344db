/*
 * Immutable line name and description for the public-transport leg of a proposal, set once by
 * Jackson from line_name and description. Null values are left out when the object is written back
 * to JSON.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Public-transport details of a multi-leg proposal.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PublicTransportInfo implements Serializable {
    private final String lineName;
    private final String description;

    @JsonCreator
    public PublicTransportInfo(@JsonProperty("line_name") final String lineName,
                               @JsonProperty("description") final String description) {
        this.lineName = lineName;
        this.description = description;
    }

    @JsonProperty("line_name")
    public String getLineName() {
        return lineName;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }
}
