/*
 * Writes a theme config and its files under a temporary folder, turns on the theme A/B flag and
 * stores city 12 as the rider's city. It then runs SeasonalThemeManager.load and reads the result
 * from SeasonalConfigRepository. The config key contains the city id, so the city in setUp and the
 * path in putThemeConfig must agree. tearDown clears the system property and the repository and
 * database singletons.
 */
package via.rider.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import via.rider.repository.ABTestingRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.ViaRiderDatabaseManager;
import via.rider.repository.entities.SeasonalConfigEntity;

/**
 * The city's seasonal theme, downloaded from the themes bucket (a folder here, see the S3 stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class SeasonalThemeManagerTest {

    @Rule
    public TemporaryFolder buckets = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // aws.s3.dir is set to the folder root; putInBucket writes below it the files load is
        // expected to fetch.
        System.setProperty("aws.s3.dir", buckets.getRoot().getPath());
        new ABTestingRepository(context).setABBooleanVariable("enable_app_theme", true);
        // the rider is in city 12
        context.getSharedPreferences("via.rider.repository.CITY_PREFS", Context.MODE_PRIVATE).edit()
                .putString("via.rider.repository.CITY_INFO", "{\"city_id\":12,\"name\":\"Lyon\"}").commit();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("aws.s3.dir");
        // the repositories are process singletons; each test has its own application and database
        reset(SeasonalConfigRepository.class);
        // The database is closed before the singleton is nulled, so the next test opens its own.
        // If the field is null, nothing is done.
        Field manager = ViaRiderDatabaseManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        if (manager.get(null) != null) {
            ((ViaRiderDatabaseManager) manager.get(null)).getDatabase().close();
            manager.set(null, null);
        }
    }

    /**
     * Clears a private static sInstance field by reflection. getDeclaredField throws if the class
     * has no such field, which fails tearDown.
     */
    private static void reset(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void putInBucket(String key, String content) throws Exception {
        File file = new File(buckets.getRoot(), "via-rider/" + key);
        // Parent folders are created first so that nested keys such as themes/winter/map.json can
        // be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private void putThemeConfig(String imagePath) throws Exception {
        // The range runs from an hour before now to a day after, so the config is current whenever
        // the test runs. The map style path and the image path point at other keys in the same
        // folder.
        long now = System.currentTimeMillis();
        putInBucket("android/themes/rider/12/seasonal_config_live.json", "{\"version\":\"winter\","
                + "\"expiration_date_range\":{\"start\":" + (now - 3600000L) + ",\"end\":" + (now + 86400000L) + "},"
                + "\"map_style_path\":\"themes/winter/map.json\","
                + "\"images\":[{\"image_name\":\"PICKUP_MARKER\",\"file_path\":\"" + imagePath + "\"}],"
                + "\"colors\":[{\"name\":\"PRIMARY_COLOR\",\"value\":\"#2266aa\"}]}");
        putInBucket("themes/winter/map.json", "[{\"featureType\":\"water\"}]");
    }

    @Test
    public void downloadsTheCityThemeWithItsMapStyleAndIcons() throws Exception {
        // Every file the config names exists, so the theme ends up ready.
        putThemeConfig("themes/winter/pickup.png");
        putInBucket("themes/winter/pickup.png", "png");

        SeasonalThemeManager.getInstance().load(context);
        // Runs the work load posted to the main looper before the repository is read.
        shadowOf(Looper.getMainLooper()).idle();

        SeasonalConfigEntity config = SeasonalConfigRepository.getInstance().getSeasonalConfig();
        assertEquals("winter", config.getVersion());
        assertTrue(config.isReady());
        assertEquals("[{\"featureType\":\"water\"}]",
                new String(Files.readAllBytes(context.getFileStreamPath("map_style.json").toPath()), StandardCharsets.UTF_8));
        assertTrue(context.getFileStreamPath("PICKUP_MARKER.png").exists());
    }

    @Test
    public void aThemeWithAMissingFileIsNotReady() throws Exception {
        // The image key is never written, so the config still loads but is marked not ready.
        putThemeConfig("themes/winter/missing.png");

        SeasonalThemeManager.getInstance().load(context);
        shadowOf(Looper.getMainLooper()).idle();

        SeasonalConfigEntity config = SeasonalConfigRepository.getInstance().getSeasonalConfig();
        assertEquals("winter", config.getVersion());
        assertFalse(config.isReady());
    }
}
