/*
 * Holds a first and last name as read from JSON and builds a display form from them on demand.
 */
package via.rider.frontend.entity.profile;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A person's first and last name.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PersonName implements Serializable {
    private final String firstName;
    private final String lastName;

    @JsonCreator
    public PersonName(@JsonProperty("first_name") final String firstName,
                      @JsonProperty("last_name") final String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @JsonProperty("first_name")
    public String getFirstName() {
        return firstName;
    }

    @JsonProperty("last_name")
    public String getLastName() {
        return lastName;
    }

    /**
     * First and last name joined by a space, leaving out a missing part.
     */
    @com.fasterxml.jackson.annotation.JsonIgnore
    public String getFullName() {
        // Missing parts become empty strings, so the join below never produces the text "null".
        String first = firstName == null ? "" : firstName;
        String last = lastName == null ? "" : lastName;
        // Trim drops the separator when a side is empty: ("Ada", null) gives "Ada ", then "Ada",
        // and both null give "". Spaces inside a part are kept, while leading or trailing spaces
        // of the joined text are removed.
        return (first + " " + last).trim();
    }
}
