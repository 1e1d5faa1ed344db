package via.rider.frontend.entity.auth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Who a request speaks for: the rider id the server gave at login or sign-up.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RiderIdentity implements Serializable {
    private final Long id;

    @JsonCreator
    public RiderIdentity(@JsonProperty("id") final Long id) {
        this.id = id;
    }

    @JsonProperty("id")
    public Long getId() {
        return id;
    }
}
