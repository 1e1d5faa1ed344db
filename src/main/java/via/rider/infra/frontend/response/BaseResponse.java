package via.rider.infra.frontend.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Common base of every backend answer: each one carries the "uuid" the server gave it, which the
 * app hands on to analytics.
 */
public abstract class BaseResponse implements Serializable {
    private final String mUUID;

    public BaseResponse(@JsonProperty("uuid") final String uuid) {
        this.mUUID = uuid;
    }

    @JsonProperty("uuid")
    public String getUUID() {
        return mUUID;
    }
}
