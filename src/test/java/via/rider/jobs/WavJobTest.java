package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tcl.lyon.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.HomeActivity;
import via.rider.activities.MapActivity;
import via.rider.backend.StandInBackend;
import via.rider.testing.StandInBackendRule;

/**
 * A signed-in rider turns the wheelchair-accessible (WAV) preference on from the map's toolbar,
 * confirming it first; the profile is updated on the server, the rider is told, and the toggle
 * takes taps again once the account is refreshed, showing the setting the account holds; the next
 * tap turns it off.
 */
@RunWith(RobolectricTestRunner.class)
public class WavJobTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** Idles the main looper until a dialog other than the given one shows. */
    private static Dialog nextDialog(Dialog previous) throws Exception {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != previous && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void theRiderConfirmsAndTheMapsToggleTurnsWavOnAndOff() throws Exception {
        Intent afterLogin = SignInToMapTest.runUntilNext(SignInToMapTest.signIn(StandInBackend.KNOWN_RIDER_PASSWORD));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, afterLogin).setup();
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, SignInToMapTest.runUntilNext(home)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        View wav = map.get().findViewById(R.id.toolbarWavOptions);
        Dialog before = ShadowDialog.getLatestDialog();

        wav.performClick();
        Dialog confirm = nextDialog(before);
        assertNotNull(confirm);
        assertEquals(map.get().getString(R.string.wav_toggle_confirmation_text),
                ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
        confirm.findViewById(R.id.dialog_positive).performClick();

        // the server's answer to the update is shown, and the refreshed account requires WAV
        Dialog done = nextDialog(confirm);
        assertNotNull(done);
        assertEquals("Your profile was updated", ((TextView) done.findViewById(R.id.dialog_message)).getText().toString());
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (System.currentTimeMillis() < end && !wav.isClickable()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(wav.isClickable());
        assertTrue(ViaRiderApplication.getInstance().getSession().getAccount().getRiderAccount().getRiderProfile().isWavRequired());
        // the refreshed account says WAV is on, so the toggle shows it and the next tap turns it off
        assertTrue(wav.isActivated());

        done.findViewById(R.id.dialog_positive).performClick();
        wav.performClick();
        Dialog confirmOff = nextDialog(done);
        assertNotNull(confirmOff);
        // the one confirmation reads right for turning it off too
        assertEquals("While this setting is on, only wheelchair accessible vehicles are offered. Change it?",
                ((TextView) confirmOff.findViewById(R.id.dialog_message)).getText().toString());
        confirmOff.findViewById(R.id.dialog_positive).performClick();
        assertNotNull(nextDialog(confirmOff));
        long offEnd = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (System.currentTimeMillis() < offEnd && (!wav.isClickable() || wav.isActivated())) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(!wav.isActivated());
        assertTrue(!ViaRiderApplication.getInstance().getSession().getAccount().getRiderAccount().getRiderProfile().isWavRequired());
    }
}
