/*
 * One series type the rider can choose, with the title and subtitle shown for it. isOneTimeType
 * marks the OT option and is kept out of the JSON.
 */
package via.rider.frontend.ride.model.prescheduled;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SeriesTypeOption implements Serializable {

    private RecurringSeriesType mType;
    private String mTitle;
    private String mSubTitle;

    @JsonCreator
    public SeriesTypeOption(@JsonProperty("type") RecurringSeriesType type,
                            @JsonProperty("title") String title,
                            @JsonProperty("subtitle") String subTitle) {
        mType = type;
        mTitle = title;
        mSubTitle = subTitle;
    }

    @JsonProperty("subtitle")
    public String getSubTitle() {
        return mSubTitle;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("type")
    public RecurringSeriesType getType() {
        return mType;
    }

    /**
     * Derived rather than stored, so it is left out of the JSON. It returns false for D, W or a
     * null type.
     */
    @JsonIgnore
    public boolean isOneTimeType() {
        return RecurringSeriesType.OT.equals(mType);
    }
}
