/*
 * Holds one concession's map switch: the concession id, whether it is shown on the map and whether
 * it may be shown. All three are boxed, so each may be absent from the JSON and stay null, in
 * which case it is omitted when written.
 */
package via.rider.frontend.ride.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The concession switch shown on the map: which concession and whether it may show.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConcessionToggle implements Serializable {
    private final Integer concessionId;
    /**
     * Nothing here ties this to canShowOnMap; a true show with a false can-show is stored just as
     * received.
     */
    private final Boolean showOnMap;
    private final Boolean canShowOnMap;

    @JsonCreator
    public ConcessionToggle(@JsonProperty("concession_id") final Integer concessionId,
                            @JsonProperty("show_on_map") final Boolean showOnMap,
                            @JsonProperty("can_show_on_map") final Boolean canShowOnMap) {
        this.concessionId = concessionId;
        this.showOnMap = showOnMap;
        this.canShowOnMap = canShowOnMap;
    }

    @JsonProperty("concession_id")
    public Integer getConcessionId() {
        return concessionId;
    }

    @JsonProperty("show_on_map")
    public Boolean getShowOnMap() {
        return showOnMap;
    }

    @JsonProperty("can_show_on_map")
    public Boolean getCanShowOnMap() {
        return canShowOnMap;
    }
}
