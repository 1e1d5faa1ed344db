package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.atomic.AtomicReference;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;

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
import via.rider.activities.EnterVerificationCodeActivity;
import via.rider.activities.HomeActivity;
import via.rider.activities.MapActivity;
import via.rider.frontend.ViaApi;
import via.rider.frontend.booking.location.Coordinates;
import via.rider.frontend.booking.location.LocationPoint;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.booking.ride.BookingDetails;
import via.rider.frontend.entity.ride.ProposalDetails;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.request.RequestCodeRequest;
import via.rider.frontend.request.concession.ProposalAcceptRequest;
import via.rider.frontend.request.concession.ProposalsRequest;
import via.rider.frontend.response.AccountInfoResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.frontend.APIManager;
import via.rider.model.ProposalDeeplink;
import via.rider.repository.CredentialsRepository;
import via.rider.testing.StandInBackendRule;
import via.rider.util.AppVersionInfo;

/**
 * The map's parts that meet through the merged screen: the messages it shows once, the dropoff a
 * drag names, a link's passengers, asking the driver to call and the driver on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPartsJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** A rider who signed up elsewhere signs in from the launcher; the map the launcher then opens. */
    private ActivityController<MapActivity> signInTo(String email, String password) throws Exception {
        // runUntilNext returns the intent the sign-in screen starts next, which is handed to the
        // launcher.
        Intent home = SignInToMapTest.runUntilNext(SignInToMapTest.signIn(email, password));
        // The launcher's next intent is the map's, built and set up on the following line.
        Intent map = SignInToMapTest.runUntilNext(Robolectric.buildActivity(HomeActivity.class, home).setup());
        return Robolectric.buildActivity(MapActivity.class, map).setup();
    }

    /** How many dialogs showed this message. */
    private static int timesShown(String message) {
        int times = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.dialog_message);
            // Dialogs without a dialog_message view add nothing, so other kinds of dialog do not
            // affect the count.
            times += text != null && message.equals(text.getText().toString()) ? 1 : 0;
        }
        // The count covers every dialog Robolectric has recorded as shown, not only open ones, so
        // a message shown twice gives 2 and the tests can assert exactly 1.
        return times;
    }

    @Test
    public void theLoginMessageShowsOnce() throws Exception {
        // Seeds the server with the rider, as if the account had been created on another device.
        backend.getServer().signUpRider("ines.moreau@example.com", "pw-ines-4", "Inès", "Moreau", "+33633445566");
        // the rider signed in once before (on another phone): signing in here, the server greets the rider back
        SignInToMapTest.runUntilNext(SignInToMapTest.signIn("ines.moreau@example.com", "pw-ines-4"));
        // Clears the stored credentials between the two sign-ins, so the second one starts from a
        // signed-out device.
        new CredentialsRepository(RuntimeEnvironment.getApplication()).drop();
        MapActivity map = signInTo("ines.moreau@example.com", "pw-ines-4").get();
        Dialog greeting = LogoutJobTest.awaitDialog(map, "Welcome back, Inès");
        assertNotNull(greeting);
        greeting.findViewById(R.id.dialog_positive).performClick();
        // After the dialog is dismissed, the main looper runs for a while, so a second showing
        // would be counted before the assertion.
        MapBookingJobsTest.idle(5);
        assertEquals(1, timesShown("Welcome back, Inès"));
    }

    @Test
    public void theWelcomeMessageShowsOnceAndNotAgainOnTheNextOpen() throws Exception {
        // With email verification off, entering the code leads straight to the map intent returned
        // below.
        backend.getServer().configureEmailVerification(false);
        String phone = "+33644556677";
        AtomicReference<Object> sent = new AtomicReference<>();
        new RequestCodeRequest(null, phone, "33", VerificationType.SMS, 1L,
                new AppVersionInfo(RuntimeEnvironment.getApplication()).getClientDetails(), sent::set, sent::set).send();
        MapBookingJobsTest.waitFor(() -> sent.get() != null);
        ActivityController<EnterVerificationCodeActivity> code = Robolectric.buildActivity(EnterVerificationCodeActivity.class,
                PhoneVerificationJobsTest.signUp(phone, "hugo.petit@example.com")).setup();
        PhoneVerificationJobsTest.type(code.get(), backend.getServer().lastCodeSentTo(phone));
        Intent mapIntent = SignInToMapTest.runUntilNext(code);
        // A copy of the map intent with the same extras, used to open the map a second time after
        // the first screen has used the original.
        Intent again = new Intent(mapIntent);

        MapActivity map = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();
        Dialog welcome = LogoutJobTest.awaitDialog(map, "Welcome, Camille");
        assertNotNull(welcome);
        welcome.findViewById(R.id.dialog_positive).performClick();
        // the map opens again with what the sign-up handed on: the welcome was shown already
        MapActivity next = Robolectric.buildActivity(MapActivity.class, again).setup().get();
        // The second map must be ready for addresses before the idle and the count, so that it has
        // got as far as any greeting would appear.
        MapBookingJobsTest.waitFor(() -> next.getGoogleMapController() != null && next.getGoogleMapController().isReadyForAddress());
        MapBookingJobsTest.idle(5);
        assertEquals(1, timesShown("Welcome, Camille"));
    }

    @Test
    public void theDropoffAfterADragIsNamedFromItsOwnPlaceInSeveralTrips() throws Exception {
        // Opens a map and shuts it down completely, so that the loop starts with no map screen
        // running.
        MapBookingJobsTest.openMap().pause().stop().destroy();
        // Dropoffs and expected names are paired by index, so each trip drags to its own point and
        // expects its own name.
        LatLng[] dropoffs = {new LatLng(45.7623, 4.8225), new LatLng(45.7675, 4.8357), new LatLng(45.7405, 4.8180)};
        String[] names = {"8 Place de Fourvière, 69005 Lyon", "Place de la Comédie, 69001 Lyon", "112 Cours Charlemagne, 69002 Lyon"};
        for (int trip = 0; trip < dropoffs.length; trip++) {
            // each trip on the map the launcher opens for the signed-in rider, from where the rider is
            Intent open = SignInToMapTest.runUntilNext(Robolectric.buildActivity(HomeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup());
            ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class, open).setup();
            MapActivity map = screen.get();
            // Waits until the map can resolve addresses and the pickup has been named from the
            // rider's position; the drag before that would have nothing to name.
            MapBookingJobsTest.waitFor(() -> map.getGoogleMapController() != null && map.getGoogleMapController().isReadyForAddress()
                    && "Place Bellecour, 69002 Lyon".equals(map.getAddressController().getPickupAddress()));
            MapBookingJobsTest.dragToDropoff(map, dropoffs[trip]);
            String name = names[trip];
            MapBookingJobsTest.waitFor(() -> name.equals(map.getAddressController().getDropoffAddress()));
            // The drag changes only the dropoff, and the pickup keeps its name.
            assertEquals("Place Bellecour, 69002 Lyon", map.getAddressController().getPickupAddress());
            // the proposals show under the dropoff's own name (its street, with or without the town), though the map frames the whole trip for them
            MapBookingJobsTest.idle(2);
            map.findViewById(R.id.drop_off_button).performClick();
            RecyclerView proposals = map.findViewById(R.id.rvNewProposals);
            MapBookingJobsTest.waitFor(() -> proposals.getAdapter() != null && proposals.getAdapter().getItemCount() > 0);
            MapBookingJobsTest.idle(2);
            TextView bar = map.findViewById(R.id.etDropoffAddress);
            // Keeps the part before the first comma, for example "8 Place de Fourvière, 69005
            // Lyon" gives "8 Place de Fourvière", so the bar matches whether or not it shows the
            // town.
            String street = name.split(",")[0];
            assertEquals(street, bar.getText().toString().split(",")[0]);
            // Only the last trip, index 2 of the three, is booked; the earlier ones stop at the
            // proposals.
            if (trip == dropoffs.length - 1) {
                // the last trip is booked: the ride is booked and shown under the dropoff's name
                long bookedAt = System.currentTimeMillis();
                BookingPaymentJobsTest.tapConfirm(map);
                BookingPaymentJobsTest.awaitPastOthers("Your ride is booked").findViewById(R.id.dialog_positive).performClick();
                MapRideJobsTest.idleUntil(() -> MapRideJobsTest.statusSince(bookedAt) == PendingRideStatus.BOARDED, 1000);
                assertEquals(street, bar.getText().toString().split(",")[0]);
            }
            // the rider leaves this map before the next trip: a map left running would answer the next one's taps too
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void aProposalLinkForTwoPassengersIsPricedForTwo() throws Exception {
        SignInToMapTest.runUntilNext(SignInToMapTest.signIn(via.rider.backend.StandInBackend.KNOWN_RIDER_PASSWORD));
        // a link for 2 from the Hôtel de Ville to Confluence
        ProposalDeeplink deeplink = new ProposalDeeplink("Confluence", null, null, new LatLng(45.7675, 4.8357), 2,
                null, null, "test", false);
        Intent link = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("proposal_deeplink_extra", deeplink);
        Intent mapIntent = SignInToMapTest.runUntilNext(Robolectric.buildActivity(HomeActivity.class, link).setup());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();
        MapBookingJobsTest.waitFor(() -> map.getRideFlowFragment().hasProposal());
        BookingDetails shown = map.getRideFlowFragment().getSelectedProposal();
        // The proposal gives passengers as a boxed value, so the expected value is boxed as well
        // before assertEquals compares them.
        assertEquals(Integer.valueOf(2), shown.getProposal().getRideInfo().getPassengers());
        // the same trip for one passenger costs one extra passenger's charge less
        AccountInfoResponse single = proposals(new LocationPoint(null, new Coordinates(45.7675, 4.8357), null, false),
                new LocationPoint(null, new Coordinates(45.7405, 4.8180), null, false), 1);
        // Worked example: if the one-passenger trip costs 850, the two-passenger proposal the map
        // shows must cost 1050.
        assertEquals(single.getProposal().getRideInfo().getRideCost() + 200, (int) shown.getProposal().getRideInfo().getRideCost());
    }

    private static AccountInfoResponse proposals(LocationPoint from, LocationPoint to, int passengers) throws Exception {
        // Reads the credentials stored by the earlier sign-in; the test fails here if none are
        // stored.
        BookingRequest credentials = new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().get();
        ViaApi api = APIManager.getInstance().getApi(ViaApi.class);
        // execute() runs the request on the calling thread and returns the body, which the callers
        // dereference without checking.
        return api.getProposals(new ProposalsRequest(credentials, 1L, null, "DROPOFF",
                new ProposalDetails(credentials.getId(), from, to, passengers, null, null, null, null),
                null, null, null, null, null)).execute().body();
    }

    /** Books the proposal of this supplier for the trip, as the map's booking does. */
    private static void book(AccountInfoResponse proposals, String supplier) throws Exception {
        BookingRequest credentials = new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().get();
        // Accepts every proposal whose supplier enum name matches; if none matches, nothing is
        // booked and no error is raised.
        for (BookingDetails row : proposals.getProposals()) {
            if (supplier.equals(row.getRideSupplier().name())) {
                assertNotNull(APIManager.getInstance().getApi(ViaApi.class).acceptProposal(new ProposalAcceptRequest(credentials, 1L,
                        null, row.getProposal(), null, row.getRideSupplier(), null, null)).execute().body());
            }
        }
    }

    @Test
    public void askingTheDriverToCallShowsTheDriversCallInfo() throws Exception {
        // Opens the map for the signed-in rider before the booking, so that it is running when the
        // ride is accepted.
        ActivityController<MapActivity> map = MapRideJobsTest.signedInMap();
        long bookedAt = System.currentTimeMillis();
        book(proposals(new LocationPoint("Gare de Perrache", new Coordinates(45.7485, 4.8262), null, false),
                new LocationPoint("Hôtel de Ville", new Coordinates(45.7675, 4.8357), null, false), 1), "SHARED_TAXI");
        // The call button is only used once the server reports the ride as accepted.
        MapRideJobsTest.idleUntil(() -> MapRideJobsTest.statusSince(bookedAt) == PendingRideStatus.ACCEPTED, 1000);
        MapRideJobsTest.dismissDialogs();

        // a shared taxi's call button asks the driver to call the rider, again once the first answer came;
        // without the phone permission the rider is told so, with no number to dial
        long rideId = CurrentRide.getRideId().orElse(0L);
        for (int asked = 1; asked <= 2; asked++) {
            map.get().findViewById(R.id.btnCallDriver).performClick();
            if (asked == 1) {
                Dialog told = LogoutJobTest.awaitDialog(map.get(), "Your driver has been asked to call you.");
                // The notice has no negative button, so the rider can only acknowledge it.
                assertEquals(View.GONE, told.findViewById(R.id.dialog_negative).getVisibility());
                told.findViewById(R.id.dialog_positive).performClick();
                // Without the permission nothing is dialled: the map starts no activity.
                assertNull(shadowOf(map.get()).getNextStartedActivity());
                // Granting CALL_PHONE here means the second round has the permission from the
                // start.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
            }
            Dialog info = LogoutJobTest.awaitDialog(map.get(), "Your driver will call you shortly about your ride from Gare de Perrache to Hôtel de Ville");
            assertNotNull(info);
            info.dismiss();
            // The server's count of call requests for the ride must follow the rounds: 1 after the
            // first, 2 after the second.
            assertEquals(asked, backend.getServer().driverCallsRequestedFor(rideId));
        }
    }

    @Test
    public void tripsFromOtherPlacesGetOtherEtasAndTheBookedRidesDriverNearsThePickup() throws Exception {
        ActivityController<MapActivity> map = MapRideJobsTest.signedInMap();
        LocationPoint confluence = new LocationPoint("Confluence", new Coordinates(45.7405, 4.8180), null, false);
        LocationPoint fourviere = new LocationPoint("Fourvière", new Coordinates(45.7623, 4.8225), null, false);
        AccountInfoResponse fromConfluence = proposals(confluence, fourviere, 1);
        AccountInfoResponse fromFourviere = proposals(fourviere, confluence, 1);
        // The same two places swapped give different pickup ETAs, so the ETA depends on where the
        // trip starts.
        assertEquals("3 min", fromConfluence.getProposal().getRideInfo().getPickup().getEtaDescription());
        assertEquals("4 min", fromFourviere.getProposal().getRideInfo().getPickup().getEtaDescription());

        book(fromConfluence, "VIA");
        // Waits for the booked ride's van marker to appear on the map before taking the first
        // distance from it.
        MapRideJobsTest.idleUntil(() -> map.get().getGoogleMapController().getVanMarker() != null, 100);
        LatLng pickup = new LatLng(45.7405, 4.8180);
        double first = SphericalUtil.computeDistanceBetween(map.get().getGoogleMapController().getVanMarker().getPosition(), pickup);
        // SphericalUtil gives the distance in meters; a van that starts away from the pickup is
        // needed before it can be seen getting closer.
        assertTrue(first > 0);
        // Passes once a later position of the marker is strictly closer to the Confluence pickup
        // than the first one.
        MapRideJobsTest.idleUntil(() -> {
            Marker van = map.get().getGoogleMapController().getVanMarker();
            return van != null && SphericalUtil.computeDistanceBetween(van.getPosition(), pickup) < first;
        }, 1000);
    }
}
