/*
 * Describes the pass the rider holds: its id, its name, an expiration timestamp and a count of
 * rides left. Jackson creates it from the constructor's named properties; every field is boxed, so
 * a missing one stays null and is omitted on output.
 */
package via.rider.frontend.ride.subscription;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The pass the rider holds.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ActiveSubscription implements Serializable {
    private final Long id;
    private final String name;
    /**
     * A raw Long; nothing here fixes its unit or converts it to a date.
     */
    private final Long expirationTs;
    /**
     * Null, not 0, when the answer has no "rides_left", so an absent count can be told apart from
     * zero rides left.
     */
    private final Integer ridesLeft;

    @JsonCreator
    public ActiveSubscription(@JsonProperty("id") final Long id,
                              @JsonProperty("name") final String name,
                              @JsonProperty("expiration_ts") final Long expirationTs,
                              @JsonProperty("rides_left") final Integer ridesLeft) {
        this.id = id;
        this.name = name;
        this.expirationTs = expirationTs;
        this.ridesLeft = ridesLeft;
    }

    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("expiration_ts")
    public Long getExpirationTs() {
        return expirationTs;
    }

    @JsonProperty("rides_left")
    public Integer getRidesLeft() {
        return ridesLeft;
    }
}
