/*
 * Jackson model of a polygon. The creator fills the id, city, label, GeoPoint outline and three
 * flags, and Jackson then sets the supplier list straight into its field. A Maps SDK copy of the
 * outline is derived lazily from the GeoPoint list on first read. That derived list is kept out of
 * both JSON and Java serialization, so a deserialized copy rebuilds it the first time it is asked
 * for.
 */
package via.rider.frontend.booking.area;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.booking.ride.RideSupplier;

/**
 * A service-area polygon of the city: its id, label, outline and how pickups in it are chosen.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaymentMethodMap implements Serializable {
    private final Integer id;
    private final Long cityId;
    private final String label;
    private final List<GeoPoint> latLngList;
    private final boolean manualWhitelistSelection;
    private final boolean overlay;
    private final boolean showWalkingMap;

    @JsonCreator
    public PaymentMethodMap(@JsonProperty("id") final Integer id,
                            @JsonProperty("city_id") final Long cityId,
                            @JsonProperty("label") final String label,
                            @JsonProperty("latlng_list") final List<GeoPoint> latLngList,
                            @JsonProperty("manual_whitelist_selection") final boolean manualWhitelistSelection,
                            @JsonProperty("overlay") final boolean overlay,
                            @JsonProperty("show_walking_map") final boolean showWalkingMap) {
        this.id = id;
        this.cityId = cityId;
        this.label = label;
        this.latLngList = latLngList;
        this.manualWhitelistSelection = manualWhitelistSelection;
        this.overlay = overlay;
        this.showWalkingMap = showWalkingMap;
    }

    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return cityId;
    }

    @JsonProperty("label")
    public String getLabel() {
        return label;
    }

    @JsonProperty("latlng_list")
    public List<GeoPoint> getLatLngList() {
        return latLngList;
    }

    @JsonProperty("manual_whitelist_selection")
    public boolean isManualWhitelistSelection() {
        return manualWhitelistSelection;
    }

    @JsonProperty("overlay")
    public boolean isOverlay() {
        return overlay;
    }

    @JsonProperty("show_walking_map")
    public boolean showWalkingMap() {
        return showWalkingMap;
    }

    /**
     * Not a creator parameter, so Jackson fills it through the annotated field after construction.
     * It is null when the JSON has no such property.
     */
    @JsonProperty("supported_ride_suppliers")
    private List<RideSupplier> supportedRideSuppliers;

    /**
     * The ride suppliers that serve the polygon; none listed means every supplier does.
     */
    @JsonProperty("supported_ride_suppliers")
    public List<RideSupplier> getSupportedRideSuppliers() {
        return supportedRideSuppliers;
    }

    @JsonIgnore
    private transient List<LatLng> googleTypLatLng;

    /**
     * The outline as Maps SDK points, made once from the JSON outline unless set before.
     */
    @JsonIgnore
    public List<LatLng> getGoogleTypLatLngList() {
        // Builds the list only when nothing is cached and an outline exists; with no outline the
        // method returns null. Example: a four-point outline yields a four-element list on the
        // first call, and later calls return that same list instance without converting again.
        // Each point needs both lat and lng, since they are unboxed into the LatLng.
        if (googleTypLatLng == null && latLngList != null) {
            List<LatLng> points = new ArrayList<>(latLngList.size());
            for (GeoPoint point : latLngList) {
                points.add(point.getGoogleStyleLatLng());
            }
            googleTypLatLng = points;
        }
        return googleTypLatLng;
    }

    /**
     * Replaces the cache. After this the getter returns the given list as is and no longer derives
     * it from the outline.
     */
    @JsonIgnore
    public void setGoogleTypLatLng(final ArrayList<LatLng> googleTypLatLng) {
        this.googleTypLatLng = googleTypLatLng;
    }
}
