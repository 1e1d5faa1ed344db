/*
 * Describes a service area as two lists of PaymentMethodMap entries, polygon_list and
 * merged_polygons, plus a PolygonGlobalSettings object. Jackson builds it through the constructor
 * from snake_case keys. Each list is kept as the reference passed, and null parts are omitted on
 * output.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.booking.area.PaymentMethodMap;
import via.rider.frontend.booking.area.PolygonGlobalSettings;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/city/polygon/get: the city's service polygons.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ServiceAreaResponse extends BaseResponse {
    private final List<PaymentMethodMap> polygonList;
    /**
     * Shares the PaymentMethodMap element type with polygonList, so code can read both lists
     * alike. Nothing here links the entries of one list to the other.
     */
    private final List<PaymentMethodMap> mergedPolygons;
    /**
     * Null when polygon_global_settings is missing from the reply, and then left out on output.
     */
    private final PolygonGlobalSettings polygonGlobalSettings;

    @JsonCreator
    public ServiceAreaResponse(@JsonProperty("uuid") final String uuid,
                               @JsonProperty("polygon_list") final List<PaymentMethodMap> polygonList,
                               @JsonProperty("merged_polygons") final List<PaymentMethodMap> mergedPolygons,
                               @JsonProperty("polygon_global_settings") final PolygonGlobalSettings polygonGlobalSettings) {
        super(uuid);
        this.polygonList = polygonList;
        this.mergedPolygons = mergedPolygons;
        this.polygonGlobalSettings = polygonGlobalSettings;
    }

    @JsonProperty("polygon_list")
    public List<PaymentMethodMap> getPolygonList() {
        return polygonList;
    }

    @JsonProperty("merged_polygons")
    public List<PaymentMethodMap> getMergedPolygons() {
        return mergedPolygons;
    }

    @JsonProperty("polygon_global_settings")
    public PolygonGlobalSettings getPolygonGlobalSettings() {
        return polygonGlobalSettings;
    }
}
