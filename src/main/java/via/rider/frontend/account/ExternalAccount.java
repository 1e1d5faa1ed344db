package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Serializable model for the external account.
 */
public class ExternalAccount implements Serializable {
    /**
     * Both values are plain strings taken as given; either may be null if its key is absent.
     */
    @JsonProperty("external_account_service_name")
    private String mAccountServiceName;

    @JsonProperty("external_account_user_id")
    private String mAccountUserId;

    /**
     * Constructor for the external account.
     *
     * @param accountServiceName  the external account service name.
     * @param accountUserId  the user id in the external account.
     */
    @JsonCreator
    public ExternalAccount(@JsonProperty("external_account_service_name") final String accountServiceName,
                           @JsonProperty("external_account_user_id") final String accountUserId) {
        // No check is made that both values are present or consistent.
        mAccountServiceName = accountServiceName;
        mAccountUserId = accountUserId;
    }

    @JsonProperty("external_account_service_name")
    public String getAccountServiceName() {
        return mAccountServiceName;
    }

    @JsonProperty("external_account_user_id")
    public String getAccountUserId() {
        return mAccountUserId;
    }
}
