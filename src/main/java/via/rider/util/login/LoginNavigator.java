/*
 * Chooses and opens the login screen from the app configuration. LoginState reads the server
 * configuration, picks the first integration enabled in AppConfig.login plus any IDM_GOOGLE
 * integration, and exposes sign-up and login flags. openLoginPage checks connectivity, then goes
 * either to web login through openSsoLogin, when AppConfig.login enables it, or to the native
 * LoginActivity. SAML integrations first fetch a login URL from the server, and
 * loginWithIntegration then starts WebLoginActivity.
 */
package via.rider.util.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.mparticle.MParticle;

import java.util.List;
import java.util.Map;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.ActionItem;
import via.rider.activities.LoginActivity;
import via.rider.activities.WebLoginActivity;
import via.rider.analytics.event.signup.LoginScreenImpressionEvent;
import via.rider.callbacks.SubscriptionCallback;
import via.rider.config.AppConfig;
import via.rider.frontend.account.WebLoginConfig;
import via.rider.frontend.request.SsoLoginUrlRequest;
import via.rider.frontend.response.ConfigurationResponse2;
import via.rider.frontend.response.SsoLoginUrlResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.ProposalDeeplink;
import via.rider.util.DialogUtils;

public final class LoginNavigator {
    private static final ViaLogger logger = ViaLogger.getLogger(LoginNavigator.class);

    /**
     * Snapshot of login options taken from one configuration; its fields are set only by
     * loadConfig and stay null when the configuration lacks them.
     */
    public static class LoginState {
        private String integrationName;
        private WebLoginConfig integration;
        private WebLoginConfig idmIntegration;
        private ConfigurationResponse2 loginConfigs;

        public WebLoginConfig getIdmIntegration() {
            return this.idmIntegration;
        }

        public Announcement getSignUpBlockAnnouncement() {
            return ObjectUtils.resolveOrNull(() -> loginConfigs.getLoginConfigurations().getBlockSignUpAnnouncement().getAnnouncement());
        }

        public String getLoginErrorMessage() {
            return ObjectUtils.resolveOrNull(() -> idmIntegration.getLoginErrorMessage());
        }

        public WebLoginConfig getIntegration() {
            return this.integration;
        }

        public String getIntegrationName() {
            return this.integrationName;
        }

        /**
         * Passing null makes loadConfig read the configuration repository instead of a supplied
         * response.
         */
        LoginState initialize() {
            return loadConfig(null);
        }

        public boolean isSignUpDisabled() {
            // false is passed as the fallback, so when resolveOrElse falls back, sign-up counts as
            // enabled.
            return ObjectUtils.resolveOrElse(() ->loginConfigs.getLoginConfigurations().isDisableViaSignUp(), false);
        }

        public boolean isLoginEnabled() {
            // The flag is negated, so when resolveOrElse falls back to false, login counts as
            // enabled.
            return !ObjectUtils.resolveOrElse(() ->loginConfigs.getLoginConfigurations().isDisableViaLogin(), false);
        }

        public boolean hasIdmIntegration() {
            return this.idmIntegration != null;
        }

        public boolean hasIntegration() {
            return this.integration != null;
        }

        LoginState loadConfig(ConfigurationResponse2 config) {
            ConfigurationResponse2 loginConfigs;

            // The chosen configuration is kept in the field for the flag getters and in a local
            // for the integration lookup below.
            this.loginConfigs = loginConfigs = config == null ? ViaRiderApplication.getInstance().getConfigurationRepository().getConfiguration() : config;

            if (loginConfigs != null) {
                /* init integration */
                Map<String, WebLoginConfig> cfgIntegrations = loginConfigs.getIntegrations();
                // On a fresh state, a null or empty integrations map leaves integrationName,
                // integration and idmIntegration all null.
                if (cfgIntegrations != null && cfgIntegrations.size() > 0) {

                    // Only the first enabled name is used: with [A, B], integrationName is A, and
                    // if the map has no A key, integration stays null while the name is still set.
                    List<String> enabledList = AppConfig.login.getEnabledIntegrations();
                    if (!ListUtils.isEmpty(enabledList)) {
                        this.integrationName = enabledList.get(0);
                        if (cfgIntegrations.containsKey(this.integrationName))
                            this.integration = cfgIntegrations.get(this.integrationName);
                    }
                    // The IDM_GOOGLE entry is taken whether or not it appears in the enabled list.
                    if (cfgIntegrations.containsKey("IDM_GOOGLE"))
                        this.idmIntegration = cfgIntegrations.get(
                                "IDM_GOOGLE");
                }
            }
            // Returns this so createLoginState can build and load in one expression.
            return this;
        }
    }

    /**
     * Package-visible wrapper around applyVisibility; the SAML success handler uses it to hide the
     * progress view.
     */
    static void setViewVisible(View view, boolean visible) {
        applyVisibility(view, visible);
    }

    /**
     * Shared by both SAML failure paths: the progress view is hidden before the error dialog
     * appears.
     */
    private static void hideViewAndShowError(View view, ActionItem activity) {
        applyVisibility(view, false);
        showServerError(activity);
    }

    public static LoginState createLoginState() {
        return new LoginState().initialize();
    }

    /**
     * Set a view to visible or hide it
     * @param view the view to change its visibility
     * @param visible if visible should be visible or hidden
     */
    private static void applyVisibility(View view, boolean visible) {
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Open login page according to configuration
     */
    public static void openLoginPage(ActionItem activity, View progressContainer, LoginScreenImpressionEvent.LoginScreenSource source) {
        logger.debug("openLoginPage");
        // Offline, only the connection dialog is shown and no login screen opens.
        if (!ConnectivityUtils.isConnected(activity)) {
            DialogUtils.showConnectionDialog((Activity) activity, null);
            return;
        }

        // The state is rebuilt from the current configuration on every call.
        LoginState loginState = createLoginState();
        // With web login on but no matching integration, a server error message is shown.
        if (AppConfig.login.isWebLoginEnabled()) {
            WebLoginConfig loginConfig = loginState.getIntegration();
            String integrationName = loginState.getIntegrationName();

            /* open web login */
            if (loginConfig != null) {
                openSsoLogin(activity, progressContainer, loginConfig, integrationName);
            } else {
                showServerError(activity);
            }
        } else {
            // Native login receives three flags from the state rather than the state itself.
            openNativeLogin(activity, source, loginState);
        }
    }

    private static void openWebLogin(ActionItem activity, WebLoginConfig loginConfig, String integrationName) {
        /* open web login */
        logger.debug("WebLogin: login with IDM click");
        Intent webLoginIntent = new Intent(activity, WebLoginActivity.class);
        // A proposal deeplink extra on the current activity's intent is copied onto the web login
        // intent, as the native path also does.
        if (activity.getIntent() != null && activity.getIntent().hasExtra("proposal_deeplink_extra")) {
            webLoginIntent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) activity.getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }
        // The title, URL, redirect URL, integration name and type are passed as string-keyed
        // extras.
        webLoginIntent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", activity.getString(R.string.log_in_title));
        webLoginIntent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", loginConfig.getLoginUrl());
        webLoginIntent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", loginConfig.getRedirectUrl());
        webLoginIntent.putExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_NAME", integrationName);
        webLoginIntent.putExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_TYPE", loginConfig.getWebIntegrationType());
        activity.openActivity(webLoginIntent, true);
    }

    private static void openNativeLogin(ActionItem activity, LoginScreenImpressionEvent.LoginScreenSource source, LoginState loginState) {
        /* open native login */
        Intent loginIntent = LoginActivity.newIntent(activity, source,
                loginState.isLoginEnabled(),
                loginState.hasIntegration(),
                loginState.hasIdmIntegration());
        if (activity.getIntent() != null && activity.getIntent().hasExtra("proposal_deeplink_extra")) {
            loginIntent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) activity.getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }
        activity.openActivity(loginIntent, false);
    }

    /**
     * Open login via SSO integration
     */
    private static void openSsoLogin(ActionItem activity, View progressContainer, WebLoginConfig loginConfig, String integrationName) {

        logger.debug("openSSOLogin");
        // Only SAML needs a login URL requested from the server first; any other type, null
        // included, uses the URL already in loginConfig.
        if ("SAML".equals(loginConfig.getWebIntegrationType())) {
            // The progress view stays visible until the request succeeds or fails.
            applyVisibility(progressContainer, true);
            /* request ssoLoginUrl and then open the web login screen with the provided url */
            requestIntegrationUrl(activity, integrationName, new SubscriptionCallback() {
                @Override
                public void onSuccess(@NonNull SsoLoginUrlResponse response) {
                    setViewVisible(progressContainer, false);
                    String ssoLoginUrl = response.getUrl();
                    if (! TextUtils.isEmpty(ssoLoginUrl)) {
                        // The fetched URL overwrites the login URL on loginConfig, which belongs
                        // to the LoginState built by this openLoginPage call.
                        loginConfig.setLoginUrl(ssoLoginUrl);
                        loginWithIntegration(activity, loginConfig, integrationName);
                    } else {
                        // An empty or null URL is handled like a request error.
                        hideViewAndShowError(progressContainer, activity);
                    }
                }

                @Override
                public void onError(APIError error) {
                    hideViewAndShowError(progressContainer, activity);
                }
            });
        } else {
            applyVisibility(progressContainer, false);
            loginWithIntegration(activity, loginConfig, integrationName);
        }
    }

    /**
     * request ssoLoginUrl
     */
    private static void requestIntegrationUrl(ActionItem activity, String integrationName, SubscriptionCallback callback) {
        // The request carries the activity's credentials and city id; with a null callback, both
        // results are ignored.
        SsoLoginUrlRequest getIntegrationUrlRequest = new SsoLoginUrlRequest(activity.getCredentials(), activity.getCityId(), integrationName,
                response -> {
                    if (callback != null)
                        callback.onSuccess(response);
                },
                error -> {
                    if (callback != null)
                        callback.onError(error);
                });
        getIntegrationUrlRequest.send();
    }

    /**
     * show server error dialog
     */
    private static void showServerError(ActionItem activity) {
        // The button's click handler does nothing itself.
        DialogUtils.showMessageWithButton(activity, activity.getString(R.string.error_server), (dialog, which) -> {
        });
    }

    /**
     * Checks network connection and, if connected, starts web login
     */
    public static void loginWithIntegration(ActionItem activity, WebLoginConfig loginConfig, String integrationName) {
        // Connectivity is checked again because this public method is also reached after the
        // asynchronous SAML request; offline here shows DialogUtils.showAlert instead of the
        // connection dialog.
        if (ConnectivityUtils.isConnected(activity)) {
            logIntegrationClick(integrationName);
            openWebLogin(activity, loginConfig, integrationName);
        } else {
            DialogUtils.showAlert(activity);
        }
    }

    /*
     * Log integration click
     */
    private static void logIntegrationClick(String integrationName) {
        // The integration name is logged as the 3rd_party_name property of
        // login_button_webpage_link.
        AnalyticsLogger.logCustomProperty("login_button_webpage_link", "3rd_party_name", integrationName, MParticle.EventType.Transaction);
    }
}
