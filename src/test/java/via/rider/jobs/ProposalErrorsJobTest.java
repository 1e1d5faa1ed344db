package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tcl.lyon.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.HomeActivity;
import via.rider.activities.LoginActivity;
import via.rider.activities.MapActivity;
import via.rider.frontend.booking.account.EmailVerificationState;
import via.rider.testing.StandInBackendRule;

/**
 * Errors a proposal request gets instead of proposals, and what the map offers the rider for them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProposalErrorsJobTest {

    private static final String EMAIL = "lea.bernard@example.com";
    private static final String PASSWORD = "first-ride-9";

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** The current email verification state of the account the app keeps. */
    private static via.rider.frontend.ride.email.EmailVerificationState cachedState() {
        return ViaRiderApplication.getInstance().getSession().getAccount().getRiderAccount().getEmailVerificationState();
    }

    /**
     * B7, B19: a rider whose email is not verified gets no proposals but the server's announcement,
     * whose resend button has a new verification email sent; the account the app keeps takes the
     * state the server answers with.
     */
    @Test
    public void anUnverifiedRiderSettingTheDropoffIsOfferedANewVerificationEmail() throws Exception {
        backend.getServer().signUpRider(EMAIL, PASSWORD, "Léa", "Bernard", "+33622334455");
        String firstLink = backend.getServer().lastEmailVerificationLinkSentTo(EMAIL);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                SignInToMapTest.launchSignedOut()).setup();
        ((EditText) login.get().findViewById(R.id.etEmail)).setText(EMAIL);
        ((EditText) login.get().findViewById(R.id.etPassword)).setText(PASSWORD);
        login.get().findViewById(R.id.btnExtraLogin).performClick();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                SignInToMapTest.runUntilNext(login)).setup();
        Intent mapIntent = SignInToMapTest.runUntilNext(home);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();
        MapBookingJobsTest.waitFor(() -> map.getGoogleMapController() != null && map.getGoogleMapController().isReadyForAddress()
                && "Place Bellecour, 69002 Lyon".equals(map.getAddressController().getPickupAddress())
                && ViaRiderApplication.getInstance().getSession().getAccount() != null);

        map.findViewById(R.id.pick_up_button).performClick();
        MapBookingJobsTest.idle(2);
        map.getGoogleMapController().getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(45.7606, 4.8596)));
        MapBookingJobsTest.idle(2);
        map.findViewById(R.id.drop_off_button).performClick();

        Dialog verify = LogoutJobTest.awaitDialog(map, "Open the link we sent to " + EMAIL + " to book your ride");
        assertNotNull(verify);
        Button resend = verify.findViewById(R.id.dialog_positive);
        assertEquals("Resend email", resend.getText().toString());
        assertEquals("Open mail", ((Button) verify.findViewById(R.id.dialog_negative)).getText().toString());

        via.rider.frontend.ride.email.EmailVerificationState before = cachedState();
        resend.performClick();
        MapBookingJobsTest.waitFor(() -> cachedState() != before);
        String newLink = backend.getServer().lastEmailVerificationLinkSentTo(EMAIL);
        assertNotNull(newLink);
        assertNotEquals(firstLink, newLink);
        assertNotSame(before, cachedState());
        assertEquals(EmailVerificationState.NOT_VERIFIED, cachedState().getState());
        assertEquals("Please verify your email address " + EMAIL, cachedState().getWarningTitle());
    }
}
