/*
 * Robolectric checks of the app as a whole. The first test checks that the application's start-up
 * ran before the launcher screen opens and that the launcher shows the app name. The second walks
 * the compiled class directory on disk and asks the package manager about each concrete screen
 * class. A screen added without its manifest entry makes the second test fail, and the failure
 * lists that class's name.
 */
package via.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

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
        // The test runner's application is the same object the app's static getInstance returns.
        assertSame(app, ViaRiderApplication.getInstance());
        // the start-up set the app's logger: getLogger builds it instead of the dummy
        assertTrue(ViaLogger.getLogger(StartTest.class) instanceof ViaLogger.FullLogger);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent comes from the manifest's launcher entry; setup then runs the screen
        // through create, start and resume.
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        TextView welcome = home.findViewById(R.id.home_welcome);
        assertEquals(app.getString(R.string.app_name), welcome.getText().toString());
    }

    /**
     * Every screen class of the app is declared in the manifest: on a device, opening an undeclared
     * one fails (Robolectric does not check it when a screen is started).
     */
    @Test
    public void everyScreenOfTheAppIsDeclaredInTheManifest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Activity and every scanned class come through this one loader, so isAssignableFrom
        // compares classes of the same loader. Mixed loaders would make it false for every class.
        ClassLoader plain = ClassLoader.getSystemClassLoader();
        Class<?> screen = Class.forName(Activity.class.getName(), false, plain);
        // Four getParent calls climb from HomeActivity.class through activities, rider and via to
        // the root of the class output.
        Path classes = Paths.get(plain.getResource("via/rider/activities/HomeActivity.class").toURI()).getParent().getParent().getParent().getParent();
        List<String> undeclared = new ArrayList<>();
        try (Stream<Path> files = Files.walk(classes.resolve("via/rider"))) {
            // Names with "$" are nested or anonymous classes and are left out.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class") && !f.toString().contains("$"))::iterator) {
                // For example, via/rider/activities/MapActivity.class becomes
                // via.rider.activities.MapActivity.
                String name = classes.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                // false keeps static initializers from running while classes are only being
                // inspected.
                Class<?> type = Class.forName(name, false, plain);
                // Abstract screens cannot be started, so they need no manifest entry.
                if (screen.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers())) {
                    try {
                        app.getPackageManager().getActivityInfo(new ComponentName(app, name), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        undeclared.add(name);
                    }
                }
            }
        }
        // Comparing with an empty list makes a failure print the undeclared names.
        assertEquals(Collections.emptyList(), undeclared);
    }
}
