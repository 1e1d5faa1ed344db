/*
 * Two tests on DialogQueue. One queues two ProposalView dialogs on a HomeActivity and checks that
 * the second shows only after the first is dismissed. The other expects a RuntimeException when a
 * plain Activity is used.
 */
package via.rider.util.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import via.rider.activities.HomeActivity;
import via.rider.components.ProposalView;

/**
 * The dialog queue shows the app's dialogs one at a time, in the order they were queued.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogQueueTest {

    @Test
    public void aQueuedDialogShowsOnlyAfterTheOneBeforeItIsDismissed() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DialogQueue queue = new DialogQueue();
        ProposalView first = new ProposalView(activity);
        first.setMessageText("first");
        ProposalView second = new ProposalView(activity);
        second.setMessageText("second");

        queue.enqueueDialog(activity, first);
        queue.enqueueDialog(activity, second);
        // The first dialog shows as soon as it is queued, while the second waits behind it.
        assertTrue(first.isShowing());
        assertFalse(second.isShowing());

        first.dismiss();
        // Pending main-looper work runs before the second dialog is checked, so the queue may
        // react to the dismissal through posted work rather than at once.
        ShadowLooper.idleMainLooper();
        assertTrue(second.isShowing());
    }

    @Test(expected = RuntimeException.class)
    public void onlyAScreenThatKeepsADialogQueueCanQueueDialogs() {
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity, not HomeActivity, is the only difference from the first test, and it
        // must make enqueueDialog throw.
        new DialogQueue().enqueueDialog(plain, new ProposalView(plain));
    }
}
