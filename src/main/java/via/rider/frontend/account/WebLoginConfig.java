package via.rider.frontend.account;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Web login configuration, including disabled and hidden account fields.
 */
public class WebLoginConfig implements Serializable {
    private List<DisabledAccountField> mDisabledAccountFields;
    private final List<AccountFieldKey> mHiddenAccountFields;
    private String mRedirectUrl;
    private String mLoginUrl;
    /**
     * Only the integration type and the hidden fields are final; the other values can be replaced.
     */
    private final String webIntegrationType;
    private String webClientKey;
    private String loginErrorMessage;

    /**
     * Constructor for the Web account config.
     *
     * @param disabledAccountFields a list of disabled account fields.
     * @param hiddenAccountFields   a list of hidden account fields.
     * @param redirectUrl           the redirect url.
     * @param loginUrl              the login url.
     * @param integrationType       the web integration type.
     * @param clientKey             the web client key.
     * @param theLoginErrorMessage  the login error message.
     */
    @JsonCreator
    public WebLoginConfig(@JsonProperty("disabled_account_fields") final List<DisabledAccountField> disabledAccountFields,
                          @JsonProperty("hidden_account_fields") final List<AccountFieldKey> hiddenAccountFields,
                          @JsonProperty("redirect_url") final String redirectUrl,
                          @JsonProperty("login_url") final String loginUrl,
                          @JsonProperty("integration_type") final String integrationType,
                          @JsonProperty("web_client_key") final String clientKey,
                          @JsonProperty("login_error_message") final String theLoginErrorMessage) {
        mDisabledAccountFields = disabledAccountFields;
        mHiddenAccountFields = hiddenAccountFields;
        mRedirectUrl = redirectUrl;
        mLoginUrl = loginUrl;
        webIntegrationType = integrationType;
        webClientKey = clientKey;
        loginErrorMessage = theLoginErrorMessage;
    }

    /**
     * Null when "disabled_account_fields" is absent, so callers must check before iterating.
     */
    @Nullable
    @JsonProperty("disabled_account_fields")
    public List<DisabledAccountField> getDisabledAccountFields() {
        return mDisabledAccountFields;
    }

    @Nullable
    @JsonProperty("hidden_account_fields")
    public List<AccountFieldKey> getHiddenAccountFields() {
        return mHiddenAccountFields;
    }

    @JsonProperty("login_error_message")
    public String getLoginErrorMessage() {
        return loginErrorMessage;
    }

    @JsonProperty("login_url")
    public String getLoginUrl() {
        return mLoginUrl;
    }

    @JsonProperty("redirect_url")
    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    @JsonProperty("web_client_key")
    public String getWebClientKey() {
        return webClientKey;
    }

    @JsonProperty("integration_type")
    public String getWebIntegrationType() {
        return webIntegrationType;
    }

    /**
     * set the login url.
     *
     * @param theLoginUrl the login url to be used.
     */
    public void setLoginUrl(final String theLoginUrl) {
        mLoginUrl = theLoginUrl;
    }
}
