package via.rider.model.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mparticle.MParticle;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import via.rider.frontend.response.AccountCreateResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.testing.StandInBackendRule;

/**
 * A created account: the rider is signed in with the new credentials, the sign-up reaches the
 * analytics service, and the feature toggles are fetched again for the new rider.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpViewModelTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    @Test
    public void aCreatedAccountSignsTheRiderInAndFetchesTheFeatureTogglesAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Only the fields the test reads are given; with FAIL_ON_UNKNOWN_PROPERTIES off, Jackson
        // skips properties the response class does not map instead of throwing.
        AccountCreateResponse response = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(
                "{\"who_am_i\":{\"id\":41,\"auth_token\":\"new-token\"},"
                        + "\"rider_account\":{\"rider_profile\":{\"contact\":{\"email\":\"new@example.com\"}}}}",
                AccountCreateResponse.class);
        FeatureToggleRepository toggles = new FeatureToggleRepository(app);
        // The toggles start empty, so a non-null value later can only come from the refetch after
        // sign-up.
        assertEquals(null, toggles.getSupportedPaymentMethods());

        new SignUpViewModel().handleCreateAccountResponse(response, new CredentialsRepository(app),
                new UserHelpInfoRepository(app), new LoginEmailRepository(app), new Intent(),
                ViaLogger.getLogger(SignUpViewModelTest.class), new UserPhotoRepository(app), null, 1L, null);

        assertEquals("new-token", new CredentialsRepository(app).getCredentials().get().getAuthToken());
        MParticle.Event signup = null;
        // The loop keeps the last account_created event, so the check still holds if the event was
        // logged more than once.
        for (MParticle.Event event : MParticle.getInstance().getLoggedEvents()) {
            if ("account_created".equals(event.name)) {
                signup = event;
            }
        }
        assertNotNull(signup);
        // The id 41 from who_am_i arrives as the string "41".
        assertEquals("41", signup.attributes.get("user_id"));

        // Polls for at most ten seconds; if the fetch never lands, the list stays null and the
        // assertion below fails.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (toggles.getSupportedPaymentMethods() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(java.util.Arrays.asList("credit_card", "cash"), toggles.getSupportedPaymentMethods());
        assertTrue(toggles.isPreschedulingV3Enabled());
    }
}
