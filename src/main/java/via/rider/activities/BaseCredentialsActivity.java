package via.rider.activities;

/**
 * A screen for the signed-in rider only: when it comes back to the foreground and the credentials
 * are gone (the rider was signed out meanwhile), it closes. Coming back from a screen it launched
 * itself for a result (intentLaunchPending) is not checked, nor is sign-up, which has no credentials
 * until it has made the account (its photo picker works without them).
 */
public abstract class BaseCredentialsActivity extends BaseActivity {

    /**
     * Set while a screen this one launched for a result is open.
     */
    protected boolean intentLaunchPending;

    @Override
    protected void onResume() {
        super.onResume();
        if (!intentLaunchPending && !(this instanceof SignUpActivity) && !credentialsRepository.getCredentials().isPresent()) {
            LOGGER.warning("No credentials, closing " + getClass().getSimpleName());
            finish();
        }
        intentLaunchPending = false;
    }
}
