package via.rider.testing;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

import via.rider.activities.CurrentRide;
import via.rider.backend.StandInBackend;
import via.rider.infra.frontend.APIManager;

/**
 * For the job tests: starts the stand-in backend on a free port before each test, points the app's
 * API at it ({@link APIManager#changeBaseUrl}) and stops it afterwards. It knows one rider,
 * {@link StandInBackend#KNOWN_RIDER_EMAIL} with {@link StandInBackend#KNOWN_RIDER_PASSWORD}.
 * Use it as {@code @Rule public final StandInBackendRule backend = new StandInBackendRule();} in a
 * Robolectric test (the app's start-up has set APIManager up by then). Afterwards the next test gets
 * a new default event bus: the screens a test leaves open stay registered on the old one and would
 * otherwise answer the next test's events.
 */
public class StandInBackendRule extends ExternalResource {

    private StandInBackend server;

    @Override
    protected void before() throws Throwable {
        server = new StandInBackend().start();
        APIManager.changeBaseUrl(server.getBaseUrl());
    }

    @Override
    protected void after() {
        // the answers still on their way are posted to this test's main looper, which goes with the
        // test, and not to the next test's start-up
        OkHttpClient client = APIManager.getInstance().getOkHttpClient();
        long end = System.currentTimeMillis() + 5000;
        try {
            while (client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            // the callback thread hands each answer on to the main looper
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server.stop();
        // a ride a test booked stays the app's current ride (process-wide); a later test's screens must not start from it
        CurrentRide.drop();
        try {
            Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
            defaultBus.setAccessible(true);
            defaultBus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public StandInBackend getServer() {
        return server;
    }

    public String getBaseUrl() {
        return server.getBaseUrl();
    }
}
