package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.location.LocationServices;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tcl.lyon.R;
import via.rider.activities.GenericWebViewActivity;
import via.rider.activities.HomeActivity;
import via.rider.activities.MapActivity;
import via.rider.backend.StandInBackend;
import via.rider.config.RideStatusHolder;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.testing.StandInBackendRule;

/**
 * What a rider does during a booked ride: boarding, changing the passenger count, the tip options,
 * the enjoy-the-ride texts on board and the trip support sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class InRideJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** The text views on show under the given view that show this text. */
    static List<TextView> textViews(View root, String text) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(textViews(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    /**
     * Waits for a dialog on show with this message, closing the other dialogs as they come; the clock
     * moves on slowly, so the ride's next heartbeat stays far off meanwhile.
     */
    static Dialog awaitMessage(String text) throws Exception {
        Dialog[] shown = new Dialog[1];
        MapRideJobsTest.idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.isShowing() ? dialog.findViewById(R.id.dialog_message) : null;
                if (message != null && text.equals(message.getText().toString())) {
                    shown[0] = dialog;
                } else if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            return shown[0] != null;
        }, 20);
        return shown[0];
    }

    @Test
    public void theSupportButtonOfARideListsItsActionsAndOneCallsTheDriver() throws Exception {
        ActivityController<MapActivity> map = MapRideJobsTest.signedInMap();
        View support = map.get().findViewById(R.id.supportCenterBtn);
        long bookedAt = System.currentTimeMillis();
        long rideId = MapRideJobsTest.book().getRideDetails().getRideId();
        // the heartbeat of a ride with a driver on the way offers trip support: the button shows
        MapRideJobsTest.idleUntil(() -> MapRideJobsTest.statusSince(bookedAt) == PendingRideStatus.ACCEPTED
                || MapRideJobsTest.statusSince(bookedAt) == PendingRideStatus.BOARDED, 1000);
        MapRideJobsTest.idleUntil(() -> support.getVisibility() == View.VISIBLE, 100);
        MapRideJobsTest.dismissDialogs();

        support.performClick();
        // the sheet lists the server's actions for this ride, the call among them
        View sheet = map.get().findViewById(R.id.bsGenericBottomSheet);
        MapRideJobsTest.idleUntil(() -> !textViews(sheet, "Call the driver").isEmpty(), 100);
        assertEquals(1, textViews(sheet, "Questions and answers").size());
        // the questions open the help center's page of rides in the app's web view
        textViews(sheet, "Questions and answers").get(0).performClick();
        Intent faq = shadowOf(map.get()).getNextStartedActivity();
        assertEquals(GenericWebViewActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(backend.getBaseUrl() + "web/help/categories/rides", faq.getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD"));
        textViews(sheet, "Call the driver").get(0).performClick();
        // the call goes to the driver's number the server masks per ride
        assertTrue(awaitMessage("Call +3340000" + (rideId % 10000) + "?").isShowing());
    }

    @Test
    public void aRiderWithTheDriverAtThePickupBoardsAndTheRideGoesOn() throws Exception {
        ActivityController<MapActivity> map = MapRideJobsTest.signedInMap();
        long bookedAt = System.currentTimeMillis();
        MapRideJobsTest.book();
        // the sheet of a ride whose driver is at the pickup offers boarding with the server's text
        TextView board = map.get().findViewById(R.id.btnBoardRide);
        MapRideJobsTest.idleUntil(() -> board.getVisibility() == View.VISIBLE, 1000);
        assertEquals(PendingRideStatus.ACCEPTED, MapRideJobsTest.statusSince(bookedAt));
        MapRideJobsTest.dismissDialogs();
        assertEquals("I'm on board", board.getText().toString());

        long boardedAt = System.currentTimeMillis();
        board.performClick();
        // the server's welcome for the ride's destination, then the extra heartbeat finds the rider on board
        awaitMessage("Enjoy your ride to Place Charles Béraudier, 69003 Lyon");
        MapRideJobsTest.idleUntil(() -> MapRideJobsTest.statusSince(boardedAt) != null, 100);
        assertEquals(PendingRideStatus.BOARDED, MapRideJobsTest.statusSince(boardedAt));
    }

    @Test
    public void aRiderAddsAPassengerAtTheEstimatedPriceBeforeBoarding() throws Exception {
        ActivityController<MapActivity> map = MapRideJobsTest.signedInMap();
        MapRideJobsTest.book();
        // while the driver waits at the pickup (the next heartbeat is far off) the rider takes a friend along
        View board = map.get().findViewById(R.id.btnBoardRide);
        MapRideJobsTest.idleUntil(() -> board.getVisibility() == View.VISIBLE, 1000);
        MapRideJobsTest.dismissDialogs();
        map.get().findViewById(R.id.btnAddPassenger).performClick();

        // the server's estimate for one more passenger, changed, and its confirmation
        Dialog estimate = awaitMessage("This adds €2.00 to your fare");
        assertEquals("Keep 1", ((TextView) estimate.findViewById(R.id.dialog_negative)).getText().toString());
        estimate.findViewById(R.id.dialog_positive).performClick();
        awaitMessage("You're now 2 passengers").findViewById(R.id.dialog_positive).performClick();
        // the ride the heartbeat reports now carries two
        long changedAt = System.currentTimeMillis();
        MapRideJobsTest.idleUntil(() -> MapRideJobsTest.statusSince(changedAt) != null, 1000);
        assertEquals(Integer.valueOf(2), RideStatusHolder.getInstance().getHeartbeat().getCurrentRideDetails().getRideInfo().getPassengers());
    }

    @Test
    public void onBoardTheRiderAsksHowToTipAndSeesOptionsAfterTheFare() throws Exception {
        ActivityController<MapActivity> map = MapRideJobsTest.signedInMap();
        long bookedAt = System.currentTimeMillis();
        int fare = MapRideJobsTest.book().getRideDetails().getRideInfo().getRideCost();
        MapRideJobsTest.idleUntil(() -> MapRideJobsTest.statusSince(bookedAt) == PendingRideStatus.BOARDED, 1000);
        MapRideJobsTest.dismissDialogs();

        map.get().findViewById(R.id.btnTipInfo).performClick();
        // the in-ride view offers a tenth, three twentieths and a fifth of the fare (at least €1 each)
        StringBuilder options = new StringBuilder("Tip your driver, Dana?\n");
        for (int percent : new int[]{10, 15, 20}) {
            int cents = Math.max(100, fare * percent / 100);
            options.append(percent == 10 ? "" : " · ").append(String.format(Locale.US, "€%d.%02d", cents / 100, cents % 100));
        }
        TextView tipping = map.get().findViewById(R.id.tvTippingInfo);
        MapRideJobsTest.idleUntil(() -> tipping.isShown() && tipping.length() > 0, 100);
        assertEquals(options.toString(), tipping.getText().toString());
    }

    @Test
    public void onBoardTheInRideViewShowsTheServersTextsForWhereTheRiderOpenedTheMap() throws Exception {
        Intent home = SignInToMapTest.runUntilNext(SignInToMapTest.signIn(StandInBackend.KNOWN_RIDER_PASSWORD));
        // the rider has walked on, north-east of the city's centre, when the launcher opens the map
        Location here = new Location("gps");
        here.setLatitude(45.7700);
        here.setLongitude(4.8450);
        LocationServices.getFusedLocationProviderClient(RuntimeEnvironment.getApplication()).setMockLocation(here);
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class,
                SignInToMapTest.runUntilNext(Robolectric.buildActivity(HomeActivity.class, home).setup())).setup();
        long bookedAt = System.currentTimeMillis();
        MapRideJobsTest.book();
        MapRideJobsTest.idleUntil(() -> MapRideJobsTest.statusSince(bookedAt) == PendingRideStatus.BOARDED, 1000);
        MapRideJobsTest.dismissDialogs();
        // on board, the in-ride view shows the texts the server wrote for that place (1.7 km from Place Bellecour)
        View inRide = map.get().findViewById(R.id.spread_the_love_layout);
        MapRideJobsTest.idleUntil(() -> !textViews(inRide, "Enjoy your ride in Lyon\nNear Hôtel de Ville, 1.7 km from the centre of Lyon").isEmpty(), 100);
    }
}
