/*
 * Runs against the backend that StandInBackendRule provides. It logs in the known rider, saves the
 * returned id and token on the device, and checks that an account refresh with them is not
 * refused. After SessionManager.getInstance().logout(), the saved credentials must be gone. A
 * refresh with the same id and token must also come back as an AuthError within ten seconds. Each
 * request reports through listeners that set an AtomicReference, and await polls that reference
 * while running the main looper.
 */
package via.rider.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import via.rider.backend.StandInBackend;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.AccountRefreshRequest;
import via.rider.frontend.request.ManualLoginRequest;
import via.rider.frontend.response.LoginResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.repository.CredentialsRepository;
import via.rider.testing.StandInBackendRule;

/**
 * Signing out ends the session on the server too: the token no longer works there, and the
 * device forgets it.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /**
     * Polls for up to ten seconds. Each pass runs whatever is pending on the shadow main looper
     * and then sleeps 20 ms. It returns null if nothing arrives in time.
     */
    private static Object await(AtomicReference<Object> result) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    private static Object refreshAccount(BookingRequest credentials) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        // Both the success and the error listener store into the same reference, so callers tell
        // the outcomes apart with instanceof.
        new AccountRefreshRequest(credentials, 1L, null, false, result::set, result::set).send();
        return await(result);
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndForgetsTheCredentials() throws Exception {
        AtomicReference<Object> login = new AtomicReference<>();
        new ManualLoginRequest(StandInBackend.KNOWN_RIDER_EMAIL, StandInBackend.KNOWN_RIDER_PASSWORD, 1L, null,
                new GeoPoint(45.7578, 4.8320), login::set, login::set).send();
        // The cast assumes the login succeeded; an error object here fails the test with a
        // ClassCastException.
        LoginResponse response = (LoginResponse) await(login);
        BookingRequest credentials = new BookingRequest(response.getWhoAmI().getId(), response.getWhoAmI().getAuthToken());
        Context app = RuntimeEnvironment.getApplication();
        // Stores the credentials so that logout has something on the device to clear, which the
        // check after logout relies on.
        new CredentialsRepository(app).saveCredentials(credentials.getId(), credentials.getAuthToken());
        Object before = refreshAccount(credentials);
        // String.valueOf(before) becomes the failure message, showing what the refresh returned.
        assertFalse(String.valueOf(before), before instanceof AuthError);

        SessionManager.getInstance().logout();

        assertFalse(new CredentialsRepository(app).getCredentials().isPresent());
        Object after = null;
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        // Repeats the refresh until one is refused or ten seconds pass, so the test does not
        // depend on exactly when the server stops accepting the token. Each refresh can itself
        // wait up to ten seconds.
        while (!(after instanceof AuthError) && System.currentTimeMillis() < end) {
            after = refreshAccount(credentials);
        }
        assertTrue(String.valueOf(after), after instanceof AuthError);
    }
}
