/*
 * Logs in through ManualLoginRequest against the backend the rule serves, first with the known
 * rider's password and then with that password plus one extra character. The first login must
 * yield a LoginResponse with a rider id and a non-empty auth token. The second must yield an
 * AuthError carrying the backend's message.
 */
package via.rider.frontend.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import via.rider.backend.StandInBackend;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.response.LoginResponse;
import via.rider.testing.StandInBackendRule;

@RunWith(RobolectricTestRunner.class)
public class ManualLoginRequestTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /**
     * Both listeners write into the same reference, so the first callback wins. Polling idles the
     * main looper so callbacks queued on it can run, and it gives up after ten seconds, returning
     * null.
     */
    private Object login(String password) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        new ManualLoginRequest(StandInBackend.KNOWN_RIDER_EMAIL, password, 1L, null, new GeoPoint(45.7578, 4.8320),
                result::set, result::set).send();
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void theRightPasswordGetsCredentialsAndAWrongOneTheAuthError() throws Exception {
        Object answer = login(StandInBackend.KNOWN_RIDER_PASSWORD);
        // String.valueOf puts whatever came back into the failure message, or null after a
        // timeout.
        assertTrue(String.valueOf(answer), answer instanceof LoginResponse);
        LoginResponse response = (LoginResponse) answer;
        assertNotNull(response.getWhoAmI().getId());
        assertFalse(response.getWhoAmI().getAuthToken().isEmpty());

        Object refused = login(StandInBackend.KNOWN_RIDER_PASSWORD + "x");
        assertTrue(String.valueOf(refused), refused instanceof AuthError);
        assertEquals("The e-mail or password is incorrect", ((AuthError) refused).getMessage());
    }
}
