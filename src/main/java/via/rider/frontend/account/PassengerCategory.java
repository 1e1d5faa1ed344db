package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Model of a passenger category.
 */
public class PassengerCategory implements Cloneable, Serializable {

    /**
     * id and current count are primitives: absent keys give 0, not null.
     */
    private long mId;
    private int mCurrentPassengersCount;


    /**
     * Max and min are nullable wrappers, so "no limit given" is kept apart from a limit of 0.
     */
    @JsonProperty("maximum_passengers_count")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Integer mMaxPassengersCount;

    @JsonProperty("minimum_passengers_count")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Integer mMinPassengersCount;

    @JsonProperty("subtitle")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String mSubtitle;


    @JsonProperty("title")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String mTitle;

    @JsonProperty("icon")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String mIcon;

    /**
     * Constructor for the passenger categories.
     *
     * @param id                     identifier of the passenger category.
     * @param currentPassengersCount the current amount of passengers for the current category.
     * @param maximumPassengerCount  the maximum passengers for this category.
     * @param minimumPassengerCount  the minimum passengers for this category.
     * @param subTitle               the subtitle for the current passenger category
     * @param title                  the title for the current passenger category
     * @param icon                   the icon for the current passenger category
     */
    @JsonCreator
    public PassengerCategory(@JsonProperty("id") final long id,
                             @JsonProperty("current_passengers_count") final int currentPassengersCount,
                             @JsonProperty("maximum_passengers_count") final Integer maximumPassengerCount,
                             @JsonProperty("minimum_passengers_count") final Integer minimumPassengerCount,
                             @JsonProperty("subtitle") final String subTitle,
                             @JsonProperty("title") final String title,
                             @JsonProperty("icon") final String icon) {
        mId = id;
        mCurrentPassengersCount = currentPassengersCount;
        mMaxPassengersCount = maximumPassengerCount;
        mMinPassengersCount = minimumPassengerCount;
        mSubtitle = subTitle;
        mTitle = title;
        mIcon = icon;
    }

    @JsonProperty("current_passengers_count")
    public int getCurrentPassengersCount() {
        return mCurrentPassengersCount;
    }

    public @JsonProperty("icon") @JsonInclude(JsonInclude.Include.NON_NULL) String getIcon() {
        return mIcon;
    }

    @JsonProperty("id")
    public long getId() {
        return mId;
    }

    /**
     * Unlike the minimum, no default is applied: null means no maximum.
     */
    public @JsonProperty("maximum_passengers_count") @JsonInclude(JsonInclude.Include.NON_NULL) Integer getMaxPassengersCount() {
        return mMaxPassengersCount;
    }

    /**
     * An absent minimum reads as 0, but the null stays in the field, so serializing writes 0 where
     * none was sent.
     */
    @JsonProperty("minimum_passengers_count")
    public Integer getMinPassengersCount() {
        return mMinPassengersCount != null ? mMinPassengersCount : 0;
    }

    public @JsonProperty("subtitle") @JsonInclude(JsonInclude.Include.NON_NULL) String getSubtitle() {
        return mSubtitle;
    }

    public @JsonProperty("title") @JsonInclude(JsonInclude.Include.NON_NULL) String getTitle() {
        return mTitle;
    }

    /**
     * Set the current passenger count.
     *
     * @param currentPassengerCount the current passenger count to set
     */
    public void setCurrentPassengersCount(final int currentPassengerCount) {
        mCurrentPassengersCount = currentPassengerCount;
    }
}
