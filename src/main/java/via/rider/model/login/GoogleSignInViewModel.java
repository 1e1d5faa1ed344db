/*
 * Runs Google sign-in through Play Services. signInWithIntent builds a sign-in intent that asks
 * for an ID token, email and profile, clears any current Google session, and only then launches
 * the intent for a result. signOut builds its client with the same options, so both calls use the
 * same configuration.
 */
package via.rider.model.login;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;

/**
 * View model for Google sign-in.
 */
public class GoogleSignInViewModel extends AbstractSignInViewModel {

    static final ViaLogger logger = ViaLogger.getLogger(GoogleSignInViewModel.class);


    /**
     * The sign-in result comes back to the activity's onActivityResult under requestCode;
     * webClientKey is the server client id that Google issues the ID token for.
     */
    public void signInWithIntent(Activity activity, String webClientKey, int requestCode) {

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientKey)
                .requestEmail()
                .requestProfile()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        //try google signout first to be sure before signing in
        signOut(activity, webClientKey, task -> {
            activity.startActivityForResult(signInIntent, requestCode);
        });
    }

    @Override
    public void signOut(Activity activity, String webClientKey, @Nullable OnCompleteListener<Void> listener) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientKey)
                .requestEmail()
                .requestProfile()
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        // Registering the listener with the activity ties it to that activity's lifecycle, so it
        // is removed if the activity stops before sign-out completes.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(activity, listener);
    }

    @Override
    public void logSsoSuccess(boolean newSignup, String login, String thrdParty) {
        AnalyticsLogger.logCustomProperty("webpage_login_success", MParticle.EventType.Transaction,
                new HashMap<String, String>() {{
                    put("3rd_party_name", thrdParty);
                    put("new_user", newSignup ? "1" : "0");
                }});

        AnalyticsLogger.logCustomProperty("login_success", MParticle.EventType.Other,
                new HashMap<String, String>() {{
                    put("login_type", login);
                    put("source", "sso");
                }});
    }
}
