/*
 * Runs the forgot-password screen against LoopbackBackend, a local server started before each test
 * and closed after it. The backend's answer is set per test, and it records each request as its
 * path followed by its body. sendFor types an email, taps send, and polls until the screen
 * finishes or shows a dialog. The tests then check the OK result handed back to the opener, and
 * that a 400 answer leaves one dialog with the screen still open.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;


import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tcl.lyon.R;

/**
 * Asking for a new password from the login page: the email goes to the server, and the login
 * page learns that the message was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private LoopbackBackend backend;

    @Before
    public void startServer() throws Exception {
        backend = new LoopbackBackend();
    }

    @After
    public void stopServer() {
        backend.close();
    }

    /**
     * Returns the controller whether or not the screen reacted within the limit, so the callers'
     * assertions report any timeout.
     */
    private ActivityController<ForgotPasswordActivity> sendFor(String email) throws Exception {
        // as the login page opens it (request code 1)
        ActivityController<ForgotPasswordActivity> controller =
                Robolectric.buildActivity(ForgotPasswordActivity.class, new Intent()).setup();
        ((EditText) controller.get().findViewById(R.id.forgot_password_email)).setText(email);
        controller.get().findViewById(R.id.forgot_password_send).performClick();
        // Waits at most ten seconds. Each 20 ms sleep gives the backend time to answer, and each
        // idle delivers what the answer posted to the main thread.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (System.currentTimeMillis() < end && !controller.get().isFinishing()
                && controller.get().getDialogQueue().isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return controller;
    }

    @Test
    public void theEmailGoesToTheServerAndTheLoginPageLearnsTheMessageWasSent() throws Exception {
        backend.answer(200, "{\"uuid\":\"u1\",\"message\":\"Check your phone\"}");

        ActivityController<ForgotPasswordActivity> controller = sendFor("rider@example.com");

        // The space after the path makes this an exact path match, not a prefix of a longer path.
        assertTrue(backend.requests.get(0).startsWith("/account/rider/password/forgot "));
        assertTrue(backend.requests.get(0).contains("\"email\":\"rider@example.com\""));
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertTrue(shadowOf(controller.get()).getResultIntent()
                .getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false));
    }

    @Test
    public void aRefusedRequestIsShownAndTheScreenStays() throws Exception {
        // An error body with a type and a message, as the server sends on refusal.
        backend.answer(400, "{\"type\":\"TException\",\"message\":\"Unknown email\"}");

        ActivityController<ForgotPasswordActivity> controller = sendFor("nobody@example.com");

        assertFalse(controller.get().isFinishing());
        // Exactly one dialog: the refusal is shown once, and the screen does not close.
        assertEquals(1, controller.get().getDialogQueue().size());
    }
}
