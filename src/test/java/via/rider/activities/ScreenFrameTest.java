package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tcl.lyon.R;
import via.rider.frontend.error.AuthError;
import via.rider.infra.frontend.error.ErrorResponse;
import via.rider.testing.Singletons;

/**
 * The frame every screen shares: the toolbar a screen asks for, its title from the server's
 * configuration, and signing out on an auth error.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenFrameTest {

    /**
     * Runs before each test. The title test writes a toolbar name into the configuration
     * preferences and expects the first screen it builds to show the default title, so nothing
     * from an earlier test may remain.
     */
    @Before
    public void forgetTheConfiguration() throws Exception {
        Singletons.forgetRiderConfiguration();
    }

    @Test
    public void aMenuScreenShowsItsTitleUnlessTheServerNamedItAndItsBackButtonClosesIt() {
        Activity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        TextView title = favorites.findViewById(R.id.textView_toolbar_title);
        assertEquals(favorites.getString(R.string.screen_title_favorites), title.getText().toString());

        Toolbar toolbar = favorites.findViewById(R.id.toolbar);
        // Clicks every ImageButton among the toolbar's children. The back (navigation) button is
        // one of them, and its click is expected to finish the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(favorites.isFinishing());

        // the server's menu configuration names the screen
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("via.rider.repository.RIDER_CONFIGURATION_PREFS", Context.MODE_PRIVATE)
                .edit().putString("via.rider.repository.FAVORITES_TOOLBAR_TITLE", "Saved places").commit();
        // A fresh screen is built after the write because the first one had already set its title.
        // commit() stored the value synchronously, so this build can read it.
        Activity named = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        assertEquals("Saved places",
                ((TextView) named.findViewById(R.id.textView_toolbar_title)).getText().toString());
    }

    @Test
    public void anAuthErrorSignsTheRiderOutAndStartsTheAppAgain() {
        Context app = RuntimeEnvironment.getApplication();
        // Stored credentials for rider 7 give the sign-out something to remove.
        new via.rider.repository.CredentialsRepository(app).saveCredentials(7L, "token");
        ActionItem screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();

        screen.handleApiError(new AuthError(new ErrorResponse("AuthError", "Token expired", null, null, null, null, null)), null);

        // A new repository instance reads the stored state, so the check does not depend on the
        // instance that saved it.
        assertFalse(new via.rider.repository.CredentialsRepository(app).getCredentials().isPresent());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra(HomeActivity.IS_AFTER_LOGOUT_EXTRA, false));
        assertTrue(screen.isFinishing());
    }
}
