package via.rider.frontend.entity.passenger;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.account.PassengerCategory;

/**
 * A kind of passenger (adult, child, wheelchair user, ...) the rider can add to a ride, as the
 * plus-one types answer lists it; the JSON is that of {@link PassengerCategory}.
 */
public class PassengerType extends PassengerCategory {

    @JsonCreator
    public PassengerType(@JsonProperty("id") final long id,
                         @JsonProperty("current_passengers_count") final int currentPassengersCount,
                         @JsonProperty("maximum_passengers_count") final Integer maximumPassengerCount,
                         @JsonProperty("minimum_passengers_count") final Integer minimumPassengerCount,
                         @JsonProperty("subtitle") final String subTitle,
                         @JsonProperty("title") final String title,
                         @JsonProperty("icon") final String icon) {
        super(id, currentPassengersCount, maximumPassengerCount, minimumPassengerCount, subTitle, title, icon);
    }
}
