/*
 * Checks the announcements the map shows instead of proposals once a dropoff is set. The cases are
 * an unverified email for a signed-in rider, the same for a rider just created through sign-up,
 * and a pass requirement in a city set for pass holders only. Each test reaches the map through
 * the real screen chain, drives the rule's server directly for sign-up, codes and links, then
 * waits for the announcement dialog by its text and presses its positive button. The verification
 * tests read the link the server last sent before and after pressing resend, so a changed link is
 * the proof that a new email went out.
 */
package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicReference;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tcl.lyon.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.EnterVerificationCodeActivity;
import via.rider.activities.HomeActivity;
import via.rider.activities.LoginActivity;
import via.rider.activities.MapActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.frontend.account.AccountProfileRequest;
import via.rider.frontend.booking.account.EmailVerificationState;
import via.rider.frontend.entity.contact.ContactDetails;
import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.frontend.entity.profile.PersonName;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.request.RequestCodeRequest;
import via.rider.model.VerificationFlow;
import via.rider.testing.StandInBackendRule;
import via.rider.util.AppVersionInfo;

/**
 * Errors a proposal request gets instead of proposals, and what the map offers the rider for them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProposalErrorsJobTest {

    /**
     * Credentials of the rider that the first test signs up on the server and then signs in with.
     */
    private static final String EMAIL = "lea.bernard@example.com";
    private static final String PASSWORD = "first-ride-9";

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** The current email verification state of the account the app keeps. */
    private static via.rider.frontend.ride.email.EmailVerificationState cachedState() {
        // Reads the state through the session's account, so it fails with a NullPointerException
        // until the account is loaded; the first test waits for that before calling it. It returns
        // the ride.email state object, whose getState gives the booking.account value compared
        // below.
        return ViaRiderApplication.getInstance().getSession().getAccount().getRiderAccount().getEmailVerificationState();
    }

    /**
     * A rider whose email is not verified gets no proposals but the server's announcement,
     * whose resend button has a new verification email sent; the account the app keeps takes the
     * state the server answers with.
     */
    @Test
    public void anUnverifiedRiderSettingTheDropoffIsOfferedANewVerificationEmail() throws Exception {
        backend.getServer().signUpRider(EMAIL, PASSWORD, "Léa", "Bernard", "+33622334455");
        // Recorded now so the link sent by resend can be told apart from the sign-up link.
        String firstLink = backend.getServer().lastEmailVerificationLinkSentTo(EMAIL);
        ActivityController<LoginActivity> login = SignInToMapTest.signIn(EMAIL, PASSWORD);
        // Sign-in leads to the home screen and home leads to the map; each next intent is taken as
        // the helper returns it.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                SignInToMapTest.runUntilNext(login)).setup();
        Intent mapIntent = SignInToMapTest.runUntilNext(home);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();
        // Setting the trip only works once the map can take addresses, the pickup has resolved at
        // the rider's place, and the session holds the account that cachedState reads.
        MapBookingJobsTest.waitFor(() -> map.getGoogleMapController() != null && map.getGoogleMapController().isReadyForAddress()
                && "Place Bellecour, 69002 Lyon".equals(map.getAddressController().getPickupAddress())
                && ViaRiderApplication.getInstance().getSession().getAccount() != null);

        // Only the dropoff is given; the pickup stays where the map resolved it.
        MapBookingJobsTest.setTrip(map, new LatLng(45.7606, 4.8596));

        Dialog verify = LogoutJobTest.awaitDialog(map, "Open the link we sent to " + EMAIL + " to book your ride");
        assertNotNull(verify);
        Button resend = verify.findViewById(R.id.dialog_positive);
        // The positive button resends the email and the negative one opens mail.
        assertEquals("Resend email", resend.getText().toString());
        assertEquals("Open mail", ((Button) verify.findViewById(R.id.dialog_negative)).getText().toString());

        // Kept by reference, because the app is expected to replace the cached object with the
        // server's answer rather than edit it.
        via.rider.frontend.ride.email.EmailVerificationState before = cachedState();
        resend.performClick();
        // Waits on identity, so any new state object counts, whatever its contents.
        MapBookingJobsTest.waitFor(() -> cachedState() != before);
        String newLink = backend.getServer().lastEmailVerificationLinkSentTo(EMAIL);
        assertNotNull(newLink);
        // A different link proves a new email was sent, not that the first one was read again.
        assertNotEquals(firstLink, newLink);
        assertNotSame(before, cachedState());
        // The fresh state still says not verified and carries the server's warning title.
        assertEquals(EmailVerificationState.NOT_VERIFIED, cachedState().getState());
        assertEquals("Please verify your email address " + EMAIL, cachedState().getWarningTitle());
    }

    /**
     * From sign-up: the new rider's map shows the server's announcement about the verification
     * email, whose resend button has a new link sent.
     */
    @Test
    public void theNewRidersMapOffersToResendTheVerificationEmail() throws Exception {
        String phone = "+33633445566";
        String email = "hugo.petit@example.com";
        AtomicReference<Object> sent = new AtomicReference<>();
        // Asks the server directly for an SMS code for the new phone. Both the success and the
        // error callback store into sent, so the wait below ends on either answer without telling
        // them apart.
        new RequestCodeRequest(null, phone, "33", VerificationType.SMS, 1L,
                new AppVersionInfo(RuntimeEnvironment.getApplication()).getClientDetails(), sent::set, sent::set).send();
        MapBookingJobsTest.waitFor(() -> sent.get() != null);
        Location here = new Location("gps");
        here.setLatitude(45.7578);
        here.setLongitude(4.8320);
        // Puts the device at a fixed location so the new rider's map has a place to start from.
        LocationServices.getFusedLocationProviderClient(RuntimeEnvironment.getApplication()).setMockLocation(here);
        Intent signUp = new Intent(RuntimeEnvironment.getApplication(), EnterVerificationCodeActivity.class);
        // The extras are set under their literal key strings: the phone, the create-profile flow,
        // and the new rider's name, contacts and password.
        signUp.putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", new PhoneDetails(phone, "33"));
        signUp.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", VerificationFlow.CREATE_PROFILE);
        signUp.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT",
                new AccountProfileRequest(new PersonName("Hugo", "Petit"),
                        new ContactDetails(email, new PhoneDetails(phone, "33")), "new-secret-8", null));
        ActivityController<EnterVerificationCodeActivity> codeScreen = Robolectric.buildActivity(EnterVerificationCodeActivity.class, signUp).setup();
        ((android.widget.EditText) ((ViewGroup) codeScreen.get().findViewById(R.id.inputCodeView)).getChildAt(0))
                .setText(backend.getServer().lastCodeSentTo(phone));
        // Entering the code creates the profile, and the next started intent is the map.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, SignInToMapTest.runUntilNext(codeScreen)).setup().get();
        String firstLink = backend.getServer().lastEmailVerificationLinkSentTo(email);
        // Sign-up must already have sent one verification link.
        assertNotNull(firstLink);

        Dialog verify = LogoutJobTest.awaitDialog(map, "We sent a link to " + email + " to verify your email address");
        assertNotNull(verify);
        Button resend = verify.findViewById(R.id.dialog_positive);
        assertEquals("Resend email", resend.getText().toString());
        resend.performClick();
        // The resend counts once the server's latest link differs from the first.
        MapBookingJobsTest.waitFor(() -> !firstLink.equals(backend.getServer().lastEmailVerificationLinkSentTo(email)));
        assertNotNull(backend.getServer().lastEmailVerificationLinkSentTo(email));
    }

    /**
     * In a city whose rides are for pass holders only, a rider without a pass setting the
     * dropoff gets the offer of a pass, whose button opens the pass screen.
     */
    @Test
    public void aRiderWithoutThePassTheCityRequiresIsSentToThePassScreen() throws Exception {
        // Turned on before the map opens, so the proposal request made after setting the dropoff
        // meets the pass requirement.
        backend.getServer().configurePassRequired(true);
        ActivityController<MapActivity> mapScreen = MapBookingJobsTest.openMap();
        MapActivity map = mapScreen.get();
        MapBookingJobsTest.setTrip(map, new LatLng(45.7606, 4.8596));

        Dialog offer = LogoutJobTest.awaitDialog(map, "Get a pass to book rides in this city");
        assertNotNull(offer);
        Button getPass = offer.findViewById(R.id.dialog_positive);
        assertEquals("Get a pass", getPass.getText().toString());
        getPass.performClick();
        // The pass button's effect is read as the next intent the map's controller starts.
        assertEquals(ViaPassActivity.class.getName(), SignInToMapTest.runUntilNext(mapScreen).getComponent().getClassName());
    }
}
