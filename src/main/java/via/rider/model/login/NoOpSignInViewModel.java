package via.rider.model.login;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;

/**
 * Sign-in view model whose sign out does nothing.
 */
public class NoOpSignInViewModel extends AbstractSignInViewModel {

    /**
     * Any listener passed in is never called, so code that waits on it will not continue.
     */
    @Override
    public void signOut(Activity activity, String webClientKey, @Nullable OnCompleteListener<Void> listener) {
        //nothing to do here!
    }

}
