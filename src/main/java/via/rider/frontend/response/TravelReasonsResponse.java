/*
 * Holds the title of the travel reason dialog and the TravelReasonDetails choices to list in it,
 * plus the uuid passed up to BaseResponse. Jackson fills all three from the constructor's named
 * properties, and any that are null are left out when the object is written.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /rider/trip/travelreasons/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TravelReasonsResponse extends BaseResponse {
    private final String dialogTitle;
    private final List<TravelReasonDetails> travelReasonDetailsList;

    @JsonCreator
    public TravelReasonsResponse(@JsonProperty("uuid") final String uuid,
                                 @JsonProperty("dialog_title") final String dialogTitle,
                                 @JsonProperty("travel_reason_details_list") final List<TravelReasonDetails> travelReasonDetailsList) {
        super(uuid);
        this.dialogTitle = dialogTitle;
        // Stored as received; an absent "travel_reason_details_list" gives null, not an empty
        // list.
        this.travelReasonDetailsList = travelReasonDetailsList;
    }

    @JsonProperty("dialog_title")
    public String getDialogTitle() {
        return dialogTitle;
    }

    @JsonProperty("travel_reason_details_list")
    public List<TravelReasonDetails> getTravelReasonDetailsList() {
        return travelReasonDetailsList;
    }
}
