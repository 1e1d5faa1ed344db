/*
 * A zone the rider saved a place in, built by Jackson from id, city_id, label, latlng_list and
 * three flags and passed straight to PaymentMethodMap.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.booking.area.PaymentMethodMap;
import via.rider.frontend.booking.location.GeoPoint;

/**
 * A zone the rider saved a place in.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SavedLocation extends PaymentMethodMap {
    /**
     * This class adds no state of its own. The three booleans share a type, so swapping them in
     * the super call would still compile yet mix up the flags, and each reads as false when its
     * key is absent.
     */
    @JsonCreator
    public SavedLocation(@JsonProperty("id") final Integer id,
                         @JsonProperty("city_id") final Long cityId,
                         @JsonProperty("label") final String label,
                         @JsonProperty("latlng_list") final List<GeoPoint> latLngList,
                         @JsonProperty("manual_whitelist_selection") final boolean manualWhitelistSelection,
                         @JsonProperty("overlay") final boolean overlay,
                         @JsonProperty("show_walking_map") final boolean showWalkingMap) {
        super(id, cityId, label, latLngList, manualWhitelistSelection, overlay, showWalkingMap);
    }
}
