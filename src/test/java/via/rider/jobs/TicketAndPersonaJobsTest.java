package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tcl.lyon.R;
import via.rider.activities.MapActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.backend.StandInBackend;
import via.rider.config.RideStatusHolder;
import via.rider.frontend.entity.profile.PersonaType;
import via.rider.frontend.entity.profile.UserProfile;
import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.GetConcessionsRequest;
import via.rider.frontend.request.concession.RiderRequest;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.frontend.APIManager;
import via.rider.model.MenuFeature;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.PersonaRepository;
import via.rider.testing.StandInBackendRule;
import via.rider.util.DeviceUtil;

/**
 * The concession ("ticket") toggle on a signed-in rider's map, and switching the rider's persona
 * from the map.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketAndPersonaJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** The concession ids the server holds for the signed-in rider. */
    private static List<Integer> serverConcessions() throws Exception {
        BookingRequest credentials = new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().get();
        return APIManager.getInstance().getApi(ViaApi.class).getConcessions(
                new GetConcessionsRequest(credentials, 1L, null, credentials.getId(), null, null)).execute().body().getConcessionIds();
    }

    /**
     * The map's requests on an account update (concessions, the account itself) set what a test then
     * changes, the ticket toggle or the persona: a late answer would undo the change, so a tap waits
     * until none is on its way.
     */
    private static void awaitRequestsAnswered() throws Exception {
        okhttp3.Dispatcher calls = APIManager.getInstance().getOkHttpClient().dispatcher();
        MapRideJobsTest.idleUntil(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0, 100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMapsTicketToggleTurnsTheConfiguredConcessionOnAndOffWithTheServer() throws Exception {
        ActivityController<MapActivity> map = MapRideJobsTest.signedInMap();
        View toggle = map.get().findViewById(R.id.ticketToggleBtn);
        Switch state = toggle.findViewById(R.id.switchBtn);
        // the city's configuration puts its concession toggle on the map once the account is loaded
        MapRideJobsTest.idleUntil(() -> toggle.getVisibility() == View.VISIBLE, 100);
        awaitRequestsAnswered();
        assertFalse(state.isChecked());

        toggle.performClick();
        MapRideJobsTest.idleUntil(() -> state.isChecked() && toggle.isClickable(), 100);
        assertEquals(Collections.singletonList(2), serverConcessions());
        // a second tap within a second of the first is taken as the same tap
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        toggle.performClick();
        // the tap's answer is in once the toggle takes taps again
        MapRideJobsTest.idleUntil(() -> !state.isChecked() && toggle.isClickable(), 100);
        assertTrue(serverConcessions().isEmpty());
    }

    @Test
    public void aTapTheServerCannotAnswerLeavesTheToggleAsItWasAndTappableAgain() throws Exception {
        ActivityController<MapActivity> map = MapRideJobsTest.signedInMap();
        View toggle = map.get().findViewById(R.id.ticketToggleBtn);
        Switch state = toggle.findViewById(R.id.switchBtn);
        MapRideJobsTest.idleUntil(() -> toggle.getVisibility() == View.VISIBLE, 100);
        awaitRequestsAnswered();
        toggle.performClick();
        MapRideJobsTest.idleUntil(() -> state.isChecked() && toggle.isClickable(), 100);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        backend.getServer().stop();
        toggle.performClick();
        // no second tap is taken while the first is on its way
        assertFalse(toggle.isClickable());
        MapRideJobsTest.idleUntil(toggle::isClickable, 100);
        assertTrue(state.isChecked());
    }

    @Test
    public void theBookButtonFirstLoadsTheRidersPersonasFromTheServer() throws Exception {
        ActivityController<MapActivity> map = MapRideJobsTest.signedInMap();
        // the map has taken the rider's account once its last step shows the city's ticket toggle
        MapRideJobsTest.idleUntil(() -> map.get().findViewById(R.id.ticketToggleBtn).getVisibility() == View.VISIBLE, 100);
        PersonaRepository personas = new PersonaRepository(RuntimeEnvironment.getApplication());
        assertTrue(personas.getPersonas().isEmpty());
        long before = RideStatusHolder.getInstance().getLastHeartbeatTime();

        map.get().findViewById(R.id.dropoff_suggestions_layout).performClick();
        MapRideJobsTest.idleUntil(() -> !personas.getPersonas().isEmpty(), 100);
        UserProfile persona = personas.getPersonas().get(0);
        BookingRequest credentials = new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().get();
        assertEquals(credentials.getId(), persona.getPersonaId());
        assertEquals(2, personas.getPersonas().size());
        assertEquals(StandInBackend.KNOWN_RIDER_EMAIL, persona.getEmail());
        // the chosen persona is followed by an extra heartbeat
        MapRideJobsTest.idleUntil(() -> RideStatusHolder.getInstance().getLastHeartbeatTime() > before, 100);
    }

    @Test
    public void theProfileTappedOnTheRideCreditScreenSwitchesToTheRidersOtherPersona() throws Exception {
        ActivityController<MapActivity> map = MapRideJobsTest.signedInMap();
        MapRideJobsTest.idleUntil(() -> map.get().findViewById(R.id.ticketToggleBtn).getVisibility() == View.VISIBLE, 100);
        PersonaRepository personas = new PersonaRepository(RuntimeEnvironment.getApplication());
        map.get().findViewById(R.id.dropoff_suggestions_layout).performClick();
        MapRideJobsTest.idleUntil(() -> personas.getPersonas().size() == 2, 100);
        Long business = personas.getPersonas().get(1).getPersonaId();
        assertEquals(PersonaType.BUSINESS, personas.getPersonas().get(1).getPersonaType());
        assertEquals(PersonaType.PERSONAL, DeviceUtil.getCurrentPersona().getPersonaType());

        map.get().onMenuItemSelected(MenuFeature.RIDE_CREDIT, null);
        ActivityController<RideCreditActivity> credit = Robolectric.buildActivity(RideCreditActivity.class,
                shadowOf(map.get()).getNextStartedActivity()).setup();
        awaitRequestsAnswered();
        ((ViewGroup) credit.get().findViewById(R.id.profilePaymentView)).getChildAt(0).performClick();
        MapRideJobsTest.idleUntil(() -> DeviceUtil.getCurrentPersona().getPersonaType() == PersonaType.BUSINESS, 100);
        assertEquals(business, DeviceUtil.getCurrentPersona().getPersonaId());
        // the server rides the rider on the business persona from now on
        BookingRequest credentials = new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().get();
        assertEquals(business, APIManager.getInstance().getApi(ViaApi.class).getAccount(
                new RiderRequest(credentials, 1L, null, credentials.getId())).execute().body().getPersonas().getPersonaId());
    }
}
