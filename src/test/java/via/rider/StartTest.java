package via.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tcl.lyon.R;
import via.rider.activities.HomeActivity;
import via.rider.infra.logging.ViaLogger;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsAfterTheApplicationsStartUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertSame(app, ViaRiderApplication.getInstance());
        // the start-up set the app's logger: getLogger builds it instead of the dummy
        assertTrue(ViaLogger.getLogger(StartTest.class) instanceof ViaLogger.FullLogger);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        TextView welcome = home.findViewById(R.id.home_welcome);
        assertEquals(app.getString(R.string.app_name), welcome.getText().toString());
    }
}
