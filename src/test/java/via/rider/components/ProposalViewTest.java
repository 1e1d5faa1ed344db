/*
 * Shows two dialogs on a bare Robolectric activity and drives them through their buttons. One is a
 * ProposalView set up with setters. The other is an AnnouncementDialog built from an Announcement
 * whose buttons map onto the dialog's negative and positive buttons. Each test records button
 * events in a list, clicks with performClick, then checks the recorded order and whether the
 * dialog still shows.
 */
package via.rider.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tcl.lyon.R;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.AnnouncementDialogs;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/**
 * The app's message dialog: what it shows and what its buttons do.
 */
@RunWith(RobolectricTestRunner.class)
public class ProposalViewTest {

    /**
     * setup takes the activity through create, start and resume, so the dialogs attach to a live
     * window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void showsTitleMessageAndButtonsAndAButtonRunsItsListenerThenCloses() {
        List<Integer> pressed = new ArrayList<>();
        ProposalView dialog = new ProposalView(activity);
        dialog.setTitleText("Title");
        dialog.setMessageText("Message");
        // The listener records the which code so the test can check that it is BUTTON_POSITIVE.
        dialog.setPositiveButton("Yes", (d, which) -> pressed.add(which));
        dialog.show();

        assertEquals("Title", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // No negative button was set, so that button is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_negative).getVisibility());
        Button yes = dialog.findViewById(R.id.dialog_positive);
        assertEquals("Yes", yes.getText().toString());

        yes.performClick();
        // Runs the tasks queued on the main looper after the click, before the list and isShowing
        // are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), pressed);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anAnnouncementsDismissButtonCancelsAndItsOtherButtonConfirms() {
        List<String> answers = new ArrayList<>();
        // The DISMISS button, listed first, becomes the negative button, and the camera permission
        // button becomes the positive one.
        Announcement announcement = new Announcement(1L, "Allow the camera?", Arrays.asList(
                new AnnouncementButton("Not now", AnnouncementButtonAction.DISMISS, null),
                new AnnouncementButton("Continue", AnnouncementButtonAction.OPEN_CAMERA_PERMISSION, null)), null, "Camera", true);
        AnnouncementDialog dialog = new AnnouncementDialog(activity, null, announcement, new AnnouncementDialogs.ResultCallback() {
            @Override
            public void onConfirm() {
                answers.add("confirm");
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }
        });
        dialog.show();
        Button negative = dialog.findViewById(R.id.dialog_negative);
        Button positive = dialog.findViewById(R.id.dialog_positive);
        assertEquals("Not now", negative.getText().toString());
        assertEquals("Continue", positive.getText().toString());

        negative.performClick();
        // The negative click reports onCancel only.
        assertEquals(Arrays.asList("cancel"), answers);
        // The dialog is shown again so that the positive button is clicked on a showing dialog,
        // through the same view reference.
        dialog.show();
        positive.performClick();
        assertEquals(Arrays.asList("cancel", "confirm"), answers);
        assertTrue(!dialog.isShowing());
    }
}
