/*
 * Builds the home screen from a given intent, attaches a welcome fragment to it and reads which
 * DeeplinkAction that fragment reports. A JUnit rule field wraps each test.
 */
package via.rider.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import via.rider.activities.HomeActivity;
import via.rider.analytics.model.DeeplinkAction;
import via.rider.fragments.HomeFragment;
import via.rider.testing.StandInBackendRule;

/**
 * What brought a signed-out rider to the welcome: a deep link the app was opened with wins over a
 * sign-out, and a plain start is neither.
 */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkActionTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    private static DeeplinkAction welcomeOf(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        HomeFragment welcome = new HomeFragment();
        // commitNow attaches the fragment before returning, so fromFragment sees it already inside
        // the activity that holds the test's intent.
        home.getSupportFragmentManager().beginTransaction().add(welcome, "welcome").commitNow();
        return DeeplinkAction.fromFragment(welcome);
    }

    @Test
    public void aDeepLinkWinsOverASignOutAndAPlainStartIsNeither() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);

        // Each case copies the bare start intent, so data or extras from one case never reach the
        // next. With both a data URI and the logout extra set, Deeplink is expected.
        assertEquals(DeeplinkAction.Deeplink, welcomeOf(new Intent(start)
                .setData(Uri.parse("https://rider.example.com/promo_code_page"))
                .putExtra(HomeActivity.IS_AFTER_LOGOUT_EXTRA, true)));
        assertEquals(DeeplinkAction.Logout, welcomeOf(new Intent(start).putExtra(HomeActivity.IS_AFTER_LOGOUT_EXTRA, true)));
        assertEquals(DeeplinkAction.NotAvailable, welcomeOf(new Intent(start)));
    }
}
