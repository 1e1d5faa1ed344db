/*
 * Carries the selectable time windows as two parallel lists of timestamps, plus a single-slot flag
 * and a button label, with the uuid sent to the base response. Index i of the opening list pairs
 * with index i of the closing list; for example openings [100, 200] and closings [150, 260]
 * describe the windows 100 to 150 and 200 to 260.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/proposal/prescheduled/timeslots: the opening times of the slots the rider
 * may pick, and the closing time of each (same order).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PrescheduledSelection extends BaseResponse {
    private final List<Long> timeslotOpeningTs;
    /**
     * Nothing here compares the two list lengths, so whoever builds this object must keep them
     * equal for the pairing to hold.
     */
    private final List<Long> timeslotClosingTs;
    /**
     * A primitive, so it is always written and, under Jackson's default settings, reads as false
     * when its key is absent.
     */
    private final boolean predeterminedSingleTimeslot;
    private final String prescheduledSelectionButtonText;

    @JsonCreator
    public PrescheduledSelection(@JsonProperty("uuid") final String uuid,
                                 @JsonProperty("timeslot_opening_ts") final List<Long> timeslotOpeningTs,
                                 @JsonProperty("timeslot_closing_ts") final List<Long> timeslotClosingTs,
                                 @JsonProperty("predetermined_single_timeslot") final boolean predeterminedSingleTimeslot,
                                 @JsonProperty("prescheduled_selection_button_text") final String prescheduledSelectionButtonText) {
        super(uuid);
        this.timeslotOpeningTs = timeslotOpeningTs;
        this.timeslotClosingTs = timeslotClosingTs;
        this.predeterminedSingleTimeslot = predeterminedSingleTimeslot;
        this.prescheduledSelectionButtonText = prescheduledSelectionButtonText;
    }

    @JsonProperty("timeslot_opening_ts")
    public List<Long> getTimeslotOpeningTs() {
        return timeslotOpeningTs;
    }

    @JsonProperty("timeslot_closing_ts")
    public List<Long> getTimeslotClosingTs() {
        return timeslotClosingTs;
    }

    @JsonProperty("predetermined_single_timeslot")
    public boolean isPredeterminedSingleTimeslot() {
        return predeterminedSingleTimeslot;
    }

    @JsonProperty("prescheduled_selection_button_text")
    public String getPrescheduledSelectionButtonText() {
        return prescheduledSelectionButtonText;
    }
}
