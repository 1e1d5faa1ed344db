/*
 * Holds one account field key that Jackson reads from and writes to the JSON property "key", set
 * by the annotated constructor and returned by the getter.
 */
package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Serializable model holding the key of an account field.
 */
public class AccountFieldKey implements Serializable {
    @JsonProperty("key")
    private String mKey;

    @JsonCreator
    public AccountFieldKey(@JsonProperty("key") final String key) {
        mKey = key;
    }

    @JsonProperty("key")
    public String getKey() {
        return mKey;
    }
}
