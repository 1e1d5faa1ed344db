/*
 * Holds the two values a support chat starts with, read from JSON through the constructor and
 * written back through the getters with null values left out.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * What a support chat opens with.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChatParams implements Serializable {
    private final String accountKey;
    private final String topic;

    /**
     * JSON account_key fills accountKey; the object is immutable, so changing either value needs a
     * new instance.
     */
    @JsonCreator
    public ChatParams(@JsonProperty("account_key") final String accountKey,
                      @JsonProperty("topic") final String topic) {
        this.accountKey = accountKey;
        this.topic = topic;
    }

    @JsonProperty("account_key")
    public String getAccountKey() {
        return accountKey;
    }

    @JsonProperty("topic")
    public String getTopic() {
        return topic;
    }
}
