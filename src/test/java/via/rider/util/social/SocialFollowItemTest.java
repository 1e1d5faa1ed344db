package via.rider.util.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import via.rider.activities.ActionItem;
import via.rider.activities.HistoryActivity;
import via.rider.frontend.entity.social.SocialLink;

@RunWith(RobolectricTestRunner.class)
public class SocialFollowItemTest {

    private static Intent open(SocialFollowItem item, ActionItem activity) throws Throwable {
        item.openProfile(activity);
        // getNextStartedActivity removes the intent it returns, so each open sees only the intent
        // started by its own call, or null if none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensTheNetworksAppWhenInstalledAndThePageUrlOtherwise() throws Throwable {
        ActionItem activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The third argument, "42", is the id that ends up as user_id=42 in the app uri.
        SocialLink twitter = new SocialLink("Twitter", "https://twitter.com/ride", "42");

        Intent web = open(new SocialFollowItem.TwitterFollow(twitter), activity);
        assertEquals("https://twitter.com/ride", web.getDataString());
        assertNull(web.getPackage());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.twitter.android";
        shadowOf(activity.getPackageManager()).installPackage(app);
        Intent inApp = open(new SocialFollowItem.TwitterFollow(twitter), activity);
        assertEquals("twitter://user?user_id=42", inApp.getDataString());
        assertEquals("com.twitter.android", inApp.getPackage());

        // without a page id the URL is opened even when the app is there
        app.packageName = "com.instagram.android";
        shadowOf(activity.getPackageManager()).installPackage(app);
        assertEquals("https://instagram.com/ride", open(new SocialFollowItem.InstagramFollow(
                new SocialLink("Instagram", "https://instagram.com/ride", "")), activity).getDataString());
        assertEquals("http://instagram.com/_u/ride", open(new SocialFollowItem.InstagramFollow(
                new SocialLink("Instagram", "https://instagram.com/ride", "ride")), activity).getDataString());
    }
}
