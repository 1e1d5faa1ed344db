/*
 * Describes the makeup of a recurring series: origin and destination, passenger count, series
 * type, plus-one passenger categories and travel reason. RecurringSeriesSummary nests it.
 * isSingleRide derives from the series type and is kept out of the JSON.
 */
package via.rider.frontend.ride.model.prescheduled;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.booking.location.SeriesLocation;
import via.rider.frontend.account.PassengerCategory;

public class RecurringSeriesDetails implements Serializable {

    private SeriesLocation mOrigin;
    private SeriesLocation mDestination;
    private Integer mPassengers;
    private RecurringSeriesType mRecurringSeriesType;
    /**
     * The key is declared on the field and on the getter alike. NON_NULL leaves the key out
     * entirely when the list is null, but an empty list is still written as [].
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("plus_one_types")
    private final List<PassengerCategory> mPlusOneTypes;
    /**
     * Read and written under the key travel_reason, even though the field and getter names end in
     * Type.
     */
    private final String mTravelReasonType;

    @JsonCreator
    public RecurringSeriesDetails(@JsonProperty("origin") SeriesLocation origin,
                                  @JsonProperty("destination") SeriesLocation destination,
                                  @JsonProperty("n_passengers") Integer passengers,
                                  @JsonProperty("recurring_series_type") RecurringSeriesType recurringSeriesType,
                                  @JsonProperty("plus_one_types") List<PassengerCategory> plusOneTypes,
                                  @JsonProperty("travel_reason") String travelReasonType) {
        mOrigin = origin;
        mDestination = destination;
        mPassengers = passengers;
        mRecurringSeriesType = recurringSeriesType;
        mPlusOneTypes = plusOneTypes;
        mTravelReasonType = travelReasonType;
    }

    @JsonProperty("destination")
    public SeriesLocation getDestination() {
        return mDestination;
    }

    @JsonProperty("origin")
    public SeriesLocation getOrigin() {
        return mOrigin;
    }

    @JsonProperty("n_passengers")
    public Integer getPassengers() {
        return mPassengers;
    }

    @JsonProperty("plus_one_types")
    public List<PassengerCategory> getPlusOneTypes() {
        return mPlusOneTypes;
    }

    @JsonProperty("recurring_series_type")
    public RecurringSeriesType getRecurringSeriesType() {
        return mRecurringSeriesType;
    }

    @JsonProperty("travel_reason")
    public String getTravelReasonType() {
        return mTravelReasonType;
    }

    /**
     * Excluded from the JSON because it is derived. It is true only for OT; D, W and a null type
     * all give false, since OT.equals(null) is false.
     */
    @JsonIgnore
    public boolean isSingleRide() {
        return RecurringSeriesType.OT.equals(mRecurringSeriesType);
    }
}
