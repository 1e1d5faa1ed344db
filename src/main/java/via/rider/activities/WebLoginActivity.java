/*
 * Handles the redirect of a web sign-in page by sending the redirected URL's id_token query
 * parameter, with the integration name, in an ExternalLoginRequest. The response decides the path.
 * An existing rider account is stored through the sign-in view model and the task restarts on
 * HomeActivity. A new rider account opens SignUpActivity with the details prefilled. Anything
 * else, including a failed request, goes to the view model's web login error handling, whose
 * callback reloads url in the web view.
 */
package via.rider.activities;

import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.ViewModelProviders;

import java.util.UUID;

import via.rider.frontend.booking.account.ExistingUser;
import via.rider.frontend.booking.account.NewUserDetails;
import via.rider.frontend.request.ExternalLoginRequest;
import via.rider.frontend.response.ExternalLoginResponse;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.login.AbstractSignInViewModel;
import via.rider.model.login.NoOpSignInViewModel;

/**
 * Signing in on the web page of the rider's organisation (the integration the login page chose):
 * the page's redirect carries the organisation's token, which the server exchanges for the rider's
 * account; a known rider is signed in and the launcher opens the map, a new one goes on to sign up.
 */
public class WebLoginActivity extends RedirectWebViewActivity {

    public static final String EXTRA_INTEGRATION_NAME = "via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_NAME";
    public static final String EXTRA_INTEGRATION_TYPE = "via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_TYPE";

    /**
     * The progress indicator is shown before the request and hidden first in both callbacks. If
     * the redirected URL has no id_token parameter, getQueryParameter gives null, and the request
     * carries that null.
     */
    @Override
    protected void onRedirect(String redirectedUrl) {
        String integrationName = getIntent().getStringExtra(EXTRA_INTEGRATION_NAME);
        String integrationType = getIntent().getStringExtra(EXTRA_INTEGRATION_TYPE);
        AbstractSignInViewModel viewModel = ViewModelProviders.of(this).get(NoOpSignInViewModel.class);
        setProgressVisible(true);
        new ExternalLoginRequest(null, getCityId(), getClientDetails(), integrationName,
                Uri.parse(redirectedUrl).getQueryParameter("id_token"),
                response -> {
                    setProgressVisible(false);
                    // The existing account is checked first, so a response carrying both accounts
                    // is handled as a sign-in, not a sign-up.
                    if (response.getExistingRiderAccount() != null) {
                        onExistingUser(viewModel, response.getExistingRiderAccount(), integrationName, integrationType);
                    } else if (response.getNewRiderAccount() != null) {
                        onNewUser(viewModel, response.getNewRiderAccount(), integrationName, integrationType);
                    } else {
                        viewModel.onWebLoginError(response.getError(), this, value -> getWebView().loadUrl(url));
                    }
                },
                error -> {
                    setProgressVisible(false);
                    // A request failure passes no server error, unlike the response branch above,
                    // and offers the same reload of the page.
                    viewModel.onWebLoginError(null, this, value -> getWebView().loadUrl(url));
                }).send();
    }

    private void onExistingUser(AbstractSignInViewModel viewModel, ExistingUser existingUser, String integrationName, String integrationType) {
        viewModel.onExistingUser(this, existingUser, credentialsRepository, loginEmailRepository);
        viewModel.logSsoSuccess(false, integrationType, integrationName);
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK combined with CLEAR_TASK drops every activity of the task, so back from the
        // home screen cannot return to this sign-in page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A pending proposal deep link is copied unchanged onto the home screen's intent.
        if (getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }
        intent.putExtra(HomeActivity.IS_AFTER_LOGIN_EXTRA, true);
        launchActivity(intent);
    }

    /** The new rider signs up with the details the organisation gave, as a Google sign-in's new rider does. */
    private void onNewUser(AbstractSignInViewModel viewModel, NewUserDetails newUserDetails, String integrationName, String integrationType) {
        // The first argument is true here and false in the existing-rider path, and that is the
        // only difference between the two log calls.
        viewModel.logSsoSuccess(true, integrationType, integrationName);
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("external_login_details_extra", newUserDetails.getExternalLoginDetails());
        intent.putExtra("missing_details_message", newUserDetails.getMissingDetailsMessage());
        intent.putExtra("is_idm_login_extra", true);
        intent.putExtra("overrideBlockSignup", newUserDetails.getOverrideBlockSignup());
        // A new random UUID string is made on every call and placed in the prefilled profile next
        // to the organisation's name, phone, email and country code.
        intent.putExtra("profile_deeplink_extra", new ProfileDeeplink(newUserDetails.getFirstName(), newUserDetails.getLastName(),
                newUserDetails.getPhoneNumber(), newUserDetails.getEmail(), UUID.randomUUID().toString(), "", newUserDetails.getCountryCode()));
        launchActivity(intent);
        finish();
    }
}
