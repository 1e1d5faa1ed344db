/*
 * The city a point belongs to: its id, name and center as a GeoPoint, read through the Jackson
 * constructor and written back under city_id, name and city_center.
 */
package via.rider.frontend.entity.city;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.booking.location.GeoPoint;

/**
 * The city a point belongs to.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CityInfo implements Serializable {
    /**
     * Boxed, so JSON without city_id leaves null here and the key is omitted on output instead of
     * being written as 0.
     */
    private final Long cityId;
    private final String name;
    private final GeoPoint cityCenter;

    @JsonCreator
    public CityInfo(@JsonProperty("city_id") final Long cityId,
                    @JsonProperty("name") final String name,
                    @JsonProperty("city_center") final GeoPoint cityCenter) {
        this.cityId = cityId;
        this.name = name;
        this.cityCenter = cityCenter;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return cityId;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("city_center")
    public GeoPoint getCityCenter() {
        return cityCenter;
    }
}
