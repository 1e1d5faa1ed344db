package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tcl.lyon.R;
import via.rider.activities.CurrentRide;
import via.rider.activities.HomeActivity;
import via.rider.activities.MapActivity;
import via.rider.backend.StandInBackend;
import via.rider.config.RideStatusHolder;
import via.rider.dialog.BottomDialog;
import via.rider.frontend.ViaApi;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.booking.location.Coordinates;
import via.rider.frontend.booking.location.LocationPoint;
import via.rider.frontend.entity.ride.ProposalDetails;
import via.rider.frontend.request.concession.ProposalAcceptRequest;
import via.rider.frontend.request.concession.ProposalsRequest;
import via.rider.frontend.response.AccountInfoResponse;
import via.rider.frontend.response.ProposalAcceptResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.frontend.APIManager;
import via.rider.repository.CredentialsRepository;
import via.rider.testing.StandInBackendRule;

/**
 * A signed-in rider's booked ride on the map: the heartbeat follows it through its states.
 */
@RunWith(RobolectricTestRunner.class)
public class MapRideJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** A signed-in rider on the map, as the launcher opens it after signing in. */
    static ActivityController<MapActivity> signedInMap() throws Exception {
        Intent home = SignInToMapTest.runUntilNext(SignInToMapTest.signIn(StandInBackend.KNOWN_RIDER_PASSWORD));
        Intent map = SignInToMapTest.runUntilNext(Robolectric.buildActivity(HomeActivity.class, home).setup());
        ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class, map).setup();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return screen;
    }

    /**
     * Books the cheapest proposal from Place Bellecour to Part-Dieu for the signed-in rider, as the
     * map's booking does: the proposals request and the accept request the app sends.
     */
    static ProposalAcceptResponse book() throws Exception {
        BookingRequest credentials = new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().get();
        ViaApi api = APIManager.getInstance().getApi(ViaApi.class);
        ProposalDetails details = new ProposalDetails(credentials.getId(),
                new LocationPoint("Place Bellecour, 69002 Lyon", new Coordinates(45.7578, 4.8320), null, false),
                new LocationPoint("Place Charles Béraudier, 69003 Lyon", new Coordinates(45.7606, 4.8596), null, false),
                1, null, null, null, null);
        AccountInfoResponse proposals = api.getProposals(new ProposalsRequest(credentials, 1L, null, "DROPOFF", details,
                null, null, null, null, null)).execute().body();
        ProposalAcceptResponse accepted = api.acceptProposal(new ProposalAcceptRequest(credentials, 1L, null,
                proposals.getProposal(), null, proposals.getRideSupplier(), null, null)).execute().body();
        assertNotNull(accepted);
        return accepted;
    }

    /** Idles the main looper (its clock moving on by step each round) until the condition holds. */
    static void idleUntil(BooleanSupplier condition, long stepMs) throws Exception {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(stepMs, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The ride status of the last heartbeat answered after the given time, else null. */
    static PendingRideStatus statusSince(long time) {
        return RideStatusHolder.getInstance().getLastHeartbeatTime() > time ? RideStatusHolder.getInstance().getRideStatus() : null;
    }

    /** Closes the dialogs on show (e.g. the camera prompt of a ride with a QR code), as the rider would. */
    static void dismissDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest dialog, if it is on show. */
    static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void theHeartbeatFollowsABookedRideThroughItsStates() throws Exception {
        ActivityController<MapActivity> map = signedInMap();
        View acceptedSheet = map.get().findViewById(R.id.accepted_proposal_layout);
        assertEquals(View.GONE, acceptedSheet.getVisibility());
        long bookedAt = System.currentTimeMillis();
        long rideId = book().getRideDetails().getRideId();

        // each heartbeat moves the booked ride on: a driver takes it and the rider boards, then it ends
        idleUntil(() -> statusSince(bookedAt) == PendingRideStatus.ACCEPTED || statusSince(bookedAt) == PendingRideStatus.BOARDED, 1000);
        assertEquals(View.VISIBLE, acceptedSheet.getVisibility());
        assertEquals(Long.valueOf(rideId), CurrentRide.getRideId().orElse(null));
        idleUntil(() -> RideStatusHolder.getInstance().getLastHeartbeatTime() > bookedAt && statusSince(bookedAt) == null, 1000);
        assertEquals(View.GONE, acceptedSheet.getVisibility());
    }

    /**
     * A ride booked on the map is cancelled once its driver is on the way: the rider confirms the
     * fee, the map drops the ride and, back at the pickup step where the ride was to start, books
     * the rider's next ride.
     */
    @Test
    public void cancellingARideWithADriverOnTheWayShowsTheFeeAndCancelsIt() throws Exception {
        MapActivity map = MapBookingJobsTest.openMap().get();
        long bookedAt = bookOnTheMap(map, new LatLng(45.7600, 4.8580));
        long cancelledRide = CurrentRide.getRideId().orElse(0L);
        idleUntil(() -> statusSince(bookedAt) == PendingRideStatus.ACCEPTED || statusSince(bookedAt) == PendingRideStatus.BOARDED, 1000);

        map.findViewById(R.id.btnCancelRide).performClick();
        // the fee the server asks for a ride whose driver is on the way (other notices closed as they come)
        idleUntil(() -> {
            if (!"A driver is on the way: cancelling now costs €5.00".equals(shownMessage())) {
                dismissDialogs();
            }
            return "A driver is on the way: cancelling now costs €5.00".equals(shownMessage());
        }, 100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        long cancelledAt = System.currentTimeMillis();
        dialog.findViewById(R.id.dialog_positive).performClick();
        // the ride is cancelled, not finished: the map drops it and the next heartbeat has no ride to rate
        idleUntil(() -> !CurrentRide.getRideId().isPresent(), 100);
        assertEquals(View.GONE, map.findViewById(R.id.accepted_proposal_layout).getVisibility());
        idleUntil(() -> RideStatusHolder.getInstance().getLastHeartbeatTime() > cancelledAt, 1000);
        assertNull(RideStatusHolder.getInstance().getHeartbeat().getCurrentRideDetails());
        assertNull(RideStatusHolder.getInstance().getHeartbeat().getFeedbackRide());

        dismissDialogs();
        bookOnTheMap(map, new LatLng(45.7700, 4.8450));
        assertTrue(CurrentRide.getRideId().orElse(cancelledRide) != cancelledRide);
        assertEquals("Place Bellecour", map.getAddressController().getPickupAddress().split(",")[0]);
    }

    @Test
    public void callingTheDriverDialsTheMaskedPhoneTheServerGives() throws Exception {
        ActivityController<MapActivity> map = signedInMap();
        long bookedAt = System.currentTimeMillis();
        long rideId = book().getRideDetails().getRideId();
        idleUntil(() -> statusSince(bookedAt) == PendingRideStatus.ACCEPTED || statusSince(bookedAt) == PendingRideStatus.BOARDED, 1000);
        dismissDialogs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");

        map.get().findViewById(R.id.btnCallDriver).performClick();
        Intent[] call = new Intent[1];
        idleUntil(() -> {
            Intent next = shadowOf(map.get()).getNextStartedActivity();
            if (next != null && Intent.ACTION_CALL.equals(next.getAction())) {
                call[0] = next;
            }
            return call[0] != null;
        }, 100);
        // the server masks the driver's number per ride
        assertEquals("tel:+3340000" + (rideId % 10000), call[0].getData().toString());
    }

    @Test
    public void afterTheRideTheRiderRatesItAndTheRatingIsSent() throws Exception {
        signedInMap();
        long bookedAt = System.currentTimeMillis();
        book();
        idleUntil(() -> statusSince(bookedAt) == PendingRideStatus.BOARDED, 1000);
        dismissDialogs();
        // the ride ends: the heartbeat names it for rating and the map asks for the rating dialog's content
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomDialog && ShadowDialog.getLatestDialog().isShowing(), 1000);
        Dialog rating = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) ((ViewGroup) rating.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("How was your ride to Place Charles Béraudier, 69003 Lyon?", ((TextView) content.getChildAt(0)).getText().toString());

        ((RatingBar) content.getChildAt(1)).setRating(4f);
        content.getChildAt(content.getChildCount() - 1).performClick();
        idleUntil(() -> !rating.isShowing(), 100);
        // the server has the rating: the next heartbeat asks for none
        long ratedAt = System.currentTimeMillis();
        idleUntil(() -> RideStatusHolder.getInstance().getLastHeartbeatTime() > ratedAt, 1000);
        assertNull(RideStatusHolder.getInstance().getHeartbeat().getFeedbackRide());
    }

    @Test
    public void theFareButtonShowsTheFareOfTheRideSoFar() throws Exception {
        ActivityController<MapActivity> map = signedInMap();
        long bookedAt = System.currentTimeMillis();
        String cost = book().getRideDetails().getRideInfo().getRideCostAsString();
        idleUntil(() -> statusSince(bookedAt) == PendingRideStatus.ACCEPTED || statusSince(bookedAt) == PendingRideStatus.BOARDED, 1000);

        map.get().findViewById(R.id.btnFareInfo).performClick();
        // the server's personal meter for the ride's length and passengers (other notices closed as they come,
        // e.g. the errors of maps earlier tests left on the event bus, which may come after the fare)
        idleUntil(() -> {
            boolean shown = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.isShowing() ? dialog.findViewById(R.id.dialog_message) : null;
                if (message != null && ("Fare so far: " + cost).equals(message.getText().toString())) {
                    shown = true;
                } else if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            return shown;
        }, 100);
    }

    /**
     * After a ride booked on the map ends and is rated, the same map is back at a bookable pickup
     * step where the rider is now, named after that place (its buttons and the city's ticket toggle
     * show), and books the rider's next ride.
     */
    @Test
    public void afterARatedRideTheSameMapBooksTheNextRide() throws Exception {
        MapActivity map = MapBookingJobsTest.openMap().get();
        long first = bookOnTheMap(map, new LatLng(45.7600, 4.8580));
        long firstRide = CurrentRide.getRideId().orElse(0L);
        idleUntil(() -> statusSince(first) == PendingRideStatus.BOARDED, 1000);
        // the rider's device rides along, and the rider walks on from the dropoff
        Location there = new Location("gps");
        there.setLatitude(45.7650);
        there.setLongitude(4.8450);
        LocationServices.getFusedLocationProviderClient(RuntimeEnvironment.getApplication()).setMockLocation(there);
        dismissDialogs();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomDialog && ShadowDialog.getLatestDialog().isShowing(), 1000);
        Dialog rating = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) ((ViewGroup) rating.findViewById(android.R.id.content)).getChildAt(0);
        ((RatingBar) content.getChildAt(1)).setRating(5f);
        content.getChildAt(content.getChildCount() - 1).performClick();
        idleUntil(() -> !rating.isShowing(), 100);
        dismissDialogs();

        // the map waits at the pickup step where the rider is now, named after that place
        MapBookingJobsTest.waitFor(() -> "Place de la Comédie, 69001 Lyon".equals(map.getAddressController().getPickupAddress()));
        assertEquals(4.8450, map.getGoogleMapController().getMap().getCameraPosition().target.longitude, 1e-6);
        bookOnTheMap(map, new LatLng(45.7690, 4.8480));
        assertTrue(CurrentRide.getRideId().orElse(firstRide) != firstRide);
    }

    /** The rider sets the trip on the map and confirms the first proposal; returns when the ride is booked. */
    static long bookOnTheMap(MapActivity map, LatLng dropoff) throws Exception {
        MapBookingJobsTest.waitFor(() -> map.findViewById(R.id.ticketToggleBtn).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, map.findViewById(R.id.pick_up_button).getVisibility());
        MapBookingJobsTest.setTrip(map, dropoff);
        View sheet = map.findViewById(R.id.describe_proposal_layout);
        MapBookingJobsTest.waitFor(() -> sheet.getVisibility() == View.VISIBLE && MapBookingJobsTest.rows(sheet.findViewById(R.id.rvNewProposals)).size() > 0);
        long confirmedAt = System.currentTimeMillis();
        BookingPaymentJobsTest.tapConfirm(map);
        BookingPaymentJobsTest.awaitPastOthers("Your ride is booked").findViewById(R.id.dialog_positive).performClick();
        return confirmedAt;
    }
}
