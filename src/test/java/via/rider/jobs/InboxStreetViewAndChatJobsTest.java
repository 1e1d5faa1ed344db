package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tcl.lyon.R;
import via.rider.activities.InboxActivity;
import via.rider.activities.MapActivity;
import via.rider.activities.StreetViewActivity;
import via.rider.activities.ZopimChatActivity;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.standin.chat.SupportChat;
import via.rider.standin.inbox.MessageInbox;
import via.rider.testing.Singletons;
import via.rider.testing.StandInBackendRule;

/** The map's screens that show an outside service: the inbox, the street view and the support chat. */
@RunWith(RobolectricTestRunner.class)
public class InboxStreetViewAndChatJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    @After
    public void forgetConfiguration() throws Exception {
        // Runs after every test, so a configuration fetched while one test had the inbox on is not
        // reused by the next.
        Singletons.forgetRiderConfiguration();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** With the city's inbox on, the side menu's Inbox lists the messages sent, and reading one lowers the unread count. */
    @Test
    public void theInboxListsTheMessagesAndTheirUnreadCount() throws Exception {
        backend.getServer().configureInbox(true);
        // the menu this test's rider gets is stored anew (and forgotten after each test)
        Singletons.forgetRiderConfiguration();
        // Read before delivering, because the singleton inbox may already hold unread messages;
        // the later assertions add to this number instead of assuming zero.
        int unreadBefore = MessageInbox.getInstance().getUnreadCount();
        MessageInbox.getInstance().deliver("Night rides", "Rides now run until 2 am on Fridays");
        MessageInbox.getInstance().deliver("Bridge works", "Pickups on Pont Lafayette move to Quai Jules Courmont");
        MapActivity map = MapRideJobsTest.signedInMap().get();
        MapMenuJobsTest.tapMenuItem(map, "Inbox");
        // Pops the intent the menu tap started from the map's shadow, which records starts instead
        // of running them.
        Intent opened = shadowOf(map).getNextStartedActivity();
        assertEquals(InboxActivity.class.getName(), opened.getComponent().getClassName());

        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, opened).setup().get();
        LinearLayout messages = inbox.findViewById(R.id.inbox_messages);
        // Integer addition runs before the string is joined, so with unreadBefore 0 this expects
        // "2 unread messages".
        assertEquals(unreadBefore + 2 + " unread messages", text(inbox.findViewById(R.id.plain_screen_text)));
        // The message delivered last is listed first.
        assertEquals("Bridge works\nPickups on Pont Lafayette move to Quai Jules Courmont", text((TextView) messages.getChildAt(0)));
        assertEquals("Night rides\nRides now run until 2 am on Fridays", text((TextView) messages.getChildAt(1)));
        // Reading the top message marks it read and lowers the count shown by one.
        messages.getChildAt(0).performClick();
        // The wording turns singular only at one: with unreadBefore 0 this expects "1 unread
        // message", with unreadBefore 3 it expects "4 unread messages".
        assertEquals(unreadBefore + 1 + (unreadBefore + 1 == 1 ? " unread message" : " unread messages"),
                text(inbox.findViewById(R.id.plain_screen_text)));
    }

    /** A booked ride's street view button (shown as Google has imagery at the pickup) opens the panorama at the pickup, under its address. */
    @Test
    public void streetViewOpensThePanoramaAtThePlaceItWasGiven() throws Exception {
        MapActivity map = MapRideJobsTest.signedInMap().get();
        View streetViewButton = map.findViewById(R.id.btnStreetView);
        MapRideJobsTest.book();
        // The button only appears once the booked ride has a pickup with imagery, so the test
        // waits for it to be shown.
        MapRideJobsTest.idleUntil(() -> streetViewButton.isShown(), 1000);
        // Clears any dialogs the booking left open before the button is tapped.
        MapRideJobsTest.dismissDialogs();
        streetViewButton.performClick();
        Intent opened = shadowOf(map).getNextStartedActivity();
        assertEquals(StreetViewActivity.class.getName(), opened.getComponent().getClassName());

        StreetViewActivity streetView = Robolectric.buildActivity(StreetViewActivity.class, opened).setup().get();
        // Gives the screen a second of looper time to fill in the pickup's address.
        MapBookingJobsTest.idle(1);
        assertEquals("Place Bellecour, 69002 Lyon", text(streetView.findViewById(R.id.plain_screen_text)));
        // A one-element array lets the callback below store the panorama, since a lambda cannot
        // assign to a local variable.
        StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        ((SupportStreetViewPanoramaFragment) streetView.getSupportFragmentManager().findFragmentById(R.id.street_view_panorama))
                .getStreetViewPanoramaAsync(shown -> panorama[0] = shown);
        // The async callback only runs while the looper idles, so panorama[0] is still null before
        // this step.
        MapBookingJobsTest.idle(1);
        // These are the pickup's coordinates; the 1e-9 tolerance requires the panorama to stand
        // exactly there.
        assertEquals(45.7578, panorama[0].getLocation().position.latitude, 1e-9);
        assertEquals(4.8320, panorama[0].getLocation().position.longitude, 1e-9);
    }

    /** The chat action of a ride's support sheet opens the chat about its topic, on the account the server named. */
    @Test
    public void theSupportChatOpensWithTheTopicItWasGiven() throws Exception {
        ActivityController<MapActivity> map = MapRideJobsTest.signedInMap();
        View support = map.get().findViewById(R.id.supportCenterBtn);
        // Marks the booking time so that statusSince ignores any status from before this ride.
        long bookedAt = System.currentTimeMillis();
        MapRideJobsTest.book();
        // Either status passes, because the ride may already be boarded when the wait checks it.
        MapRideJobsTest.idleUntil(() -> MapRideJobsTest.statusSince(bookedAt) == PendingRideStatus.ACCEPTED
                || MapRideJobsTest.statusSince(bookedAt) == PendingRideStatus.BOARDED, 1000);
        MapRideJobsTest.idleUntil(() -> support.getVisibility() == View.VISIBLE, 100);
        MapRideJobsTest.dismissDialogs();
        support.performClick();
        View sheet = map.get().findViewById(R.id.bsGenericBottomSheet);
        // The sheet fills in after the click, so the test waits until a view with the chat text is
        // there.
        MapRideJobsTest.idleUntil(() -> !InRideJobsTest.textViews(sheet, "Chat with us").isEmpty(), 100);
        InRideJobsTest.textViews(sheet, "Chat with us").get(0).performClick();
        Intent opened = shadowOf(map.get()).getNextStartedActivity();
        assertEquals(ZopimChatActivity.class.getName(), opened.getComponent().getClassName());

        ZopimChatActivity chat = Robolectric.buildActivity(ZopimChatActivity.class, opened).setup().get();
        assertEquals("Chat with us", text(chat.findViewById(R.id.plain_screen_text)));
        // The session's account key is "rider-" followed by the signed-in rider's id, so an id of
        // 42 gives "rider-42".
        assertEquals("rider-" + map.get().getCredentials().getId(), SupportChat.getCurrentSession().getAccountKey());
        LinearLayout lines = chat.findViewById(R.id.chat_lines);
        // The chat opens with a line naming the topic the sheet passed.
        assertEquals("Chat about Chat with us: an agent will join you here", text((TextView) lines.getChildAt(0)));
        ((TextView) chat.findViewById(R.id.chat_message)).setText("I left my umbrella in the van");
        // Sending adds the typed text as the second line, prefixed with "You: ".
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals("You: I left my umbrella in the van", text((TextView) lines.getChildAt(1)));
    }

    /** A rider with unread inbox messages sees the badge on the map's menu; reading them in the inbox takes it away. */
    @Test
    public void unreadInboxMessagesShowTheBadgeOnTheMapsMenu() throws Exception {
        backend.getServer().configureInbox(true);
        Singletons.forgetRiderConfiguration();
        MessageInbox.getInstance().deliver("Tram works", "Line T1 stops short of Debourg this weekend");
        MapActivity map = MapRideJobsTest.signedInMap().get();
        View badge = map.findViewById(R.id.toolbarMenu).findViewById(R.id.toolbarMenuBadge);
        // Visible because the inbox holds at least the message delivered just above.
        assertEquals(View.VISIBLE, badge.getVisibility());

        MapMenuJobsTest.tapMenuItem(map, "Inbox");
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        LinearLayout messages = inbox.findViewById(R.id.inbox_messages);
        // Every row is clicked, not just the new one, because the singleton inbox may still hold
        // unread messages from earlier tests.
        for (int i = 0; i < messages.getChildCount(); i++) {
            messages.getChildAt(i).performClick();
        }
        // The badge is checked on the map screen that stayed open under the inbox, without going
        // back to it.
        assertEquals(View.GONE, badge.getVisibility());
    }
}
