/*
 * Immutable Jackson model of a ride's driver: id, name, photo link and rating. The annotated
 * constructor reads them, and the getters write them back under the same snake_case names.
 */
package via.rider.frontend.booking.driver;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The driver of a ride.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DriverInfo implements Serializable {
    /**
     * A boxed Long, so it is null when "driver_id" is absent.
     */
    private final Long driverId;
    private final String name;
    private final String photoUrl;
    /**
     * Boxed Double, so a driver with no rating stays null rather than reading as 0.0. Check for
     * null before using it as a number.
     */
    private final Double rating;

    @JsonCreator
    public DriverInfo(@JsonProperty("driver_id") final Long driverId,
                      @JsonProperty("name") final String name,
                      @JsonProperty("photo_url") final String photoUrl,
                      @JsonProperty("rating") final Double rating) {
        this.driverId = driverId;
        this.name = name;
        this.photoUrl = photoUrl;
        this.rating = rating;
    }

    @JsonProperty("driver_id")
    public Long getDriverId() {
        return driverId;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("photo_url")
    public String getPhotoUrl() {
        return photoUrl;
    }

    @JsonProperty("rating")
    public Double getRating() {
        return rating;
    }
}
