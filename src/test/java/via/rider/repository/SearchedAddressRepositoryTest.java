/*
 * Checks that SearchedAddressRepository keeps a search term and result list per side, pickup and
 * dropoff. A new search replaces only its own side, an empty term with null results empties that
 * side, and clear empties both. RxJava's computation and io schedulers are routed to the
 * trampoline for writes, terms are polled with await, and results come through OnAddressFetched
 * callbacks that fetch pumps on the main looper. After each test the handlers are reset and the
 * database singleton is closed and nulled.
 */
package via.rider.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * The last autocomplete search of each side, kept in the app's Room database.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchedAddressRepositoryTest {

    /** The repository writes on a background scheduler: run that work at once, so a read never races a write. */
    @Before
    public void writeAtOnce() {
        // trampoline queues each task on the calling thread, so a write finishes inside the update
        // call that scheduled it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The io scheduler is replaced as well, since either may be asked for.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void closeDatabase() throws Exception {
        // Restores the real schedulers for test classes that run after this one.
        RxJavaPlugins.reset();
        // The database manager is a process singleton; each test has its own application.
        Field instance = ViaRiderDatabaseManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        ViaRiderDatabaseManager manager = (ViaRiderDatabaseManager) instance.get(null);
        // Null when the test never opened the database.
        if (manager != null) {
            // Closed before being dropped, so the next getInstance builds a manager for the next
            // test's application.
            manager.getDatabase().close();
            instance.set(null, null);
        }
    }

    @Test
    public void keepsTheLastSearchOfEachSide() {
        SearchedAddressRepository repository = new SearchedAddressRepository();

        // Two pickup results at first; the later broadway search must leave only one.
        repository.updatePickupAddress("main st", Arrays.asList(address("1 Main St", 40.1, -73.9), address("2 Main St", 40.2, -73.8)));
        repository.updateDropoffAddress("park", Arrays.asList(address("Central Park", 40.78, -73.96)));
        // The loop fails after five seconds instead of hanging if a term never appears.
        await(() -> "park".equals(repository.getDropoffSearchTerm()));
        await(() -> "main st".equals(repository.getPickupSearchTerm()));

        // a new pickup search replaces the old one and leaves the dropoff search alone
        repository.updatePickupAddress("broadway", Arrays.asList(address("1 Broadway", 40.7, -74.0)));
        await(() -> "broadway".equals(repository.getPickupSearchTerm()));

        // fetch copies the list it gets, so the asserts see the contents as returned.
        List<Address> pickups = fetch(repository::getPickupAddress);
        assertEquals(1, pickups.size());
        assertEquals("1 Broadway", pickups.get(0).getFeatureName());
        // Coordinates survive storage to within 1e-9.
        assertEquals(40.7, pickups.get(0).getLatitude(), 1e-9);
        assertEquals(-74.0, pickups.get(0).getLongitude(), 1e-9);

        List<Address> dropoffs = fetch(repository::getDropoffAddress);
        assertEquals(1, dropoffs.size());
        assertEquals("Central Park", dropoffs.get(0).getFeatureName());
        // The pickup update left the dropoff term as it was.
        assertEquals("park", repository.getDropoffSearchTerm());
    }

    @Test
    public void anEmptySearchAndClearLeaveNothing() {
        SearchedAddressRepository repository = new SearchedAddressRepository();
        repository.updateDropoffAddress("park", Arrays.asList(address("Central Park", 40.78, -73.96)));
        repository.updatePickupAddress("main st", Arrays.asList(address("1 Main St", 40.1, -73.9)));
        await(() -> "main st".equals(repository.getPickupSearchTerm()) && "park".equals(repository.getDropoffSearchTerm()));

        // an empty term with no results clears the dropoff side
        repository.updateDropoffAddress("", null);
        // The stored term becomes null, not the empty string passed in.
        await(() -> repository.getDropoffSearchTerm() == null);
        // fetch waits for a non-null answer, so this passes only if the repository answers with an
        // empty list rather than null.
        assertTrue(fetch(repository::getDropoffAddress).isEmpty());
        assertEquals("main st", repository.getPickupSearchTerm());

        // One call empties both sides.
        repository.clear();
        await(() -> repository.getPickupSearchTerm() == null);
        assertTrue(fetch(repository::getPickupAddress).isEmpty());
        assertNull(repository.getDropoffSearchTerm());
    }

    private static Address address(String name, double latitude, double longitude) {
        // Only the name and coordinates are set, as these are the fields the tests assert.
        Address address = new Address(Locale.US);
        address.setFeatureName(name);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /**
     * Lets repository::getPickupAddress and repository::getDropoffAddress be passed to the same
     * helper.
     */
    private interface Fetch {
        void fetch(SearchedAddressRepository.OnAddressFetched listener);
    }

    /** Runs the query and waits for its answer on the main thread. */
    private static List<Address> fetch(Fetch fetch) {
        AtomicReference<List<Address>> result = new AtomicReference<>();
        // A null answer stays null, so await keeps polling; a list is copied into a new ArrayList.
        fetch.fetch(list -> result.set(list == null ? null : new ArrayList<>(list)));
        await(() -> {
            // Each poll runs what is queued on the main looper, where the repository's callback is
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
            return result.get() != null;
        });
        assertNotNull(result.get());
        return result.get();
    }

    /** The repository writes on a background thread. */
    private static void await(Supplier<Boolean> condition) {
        // With a 5000 ms deadline and 10 ms sleeps the condition is checked roughly 500 times at
        // most.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.get()) {
            if (System.currentTimeMillis() > end) {
                // An AssertionError makes a timeout count as a test failure.
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption also ends the test as a failure.
                throw new AssertionError(e);
            }
        }
    }
}
