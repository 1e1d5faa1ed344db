package via.rider.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.dao.SeasonalConfigDao;
import via.rider.repository.entities.CustomColorEntity;
import via.rider.repository.entities.CustomIconEntity;
import via.rider.repository.entities.SeasonalConfigEntity;
import via.rider.theme.SeasonalIcon;

/**
 * The downloaded seasonal theme (SeasonalThemeManager writes it): the config row, its colors and
 * the files of its marker icons and map style. The screens show a theme only when it was complete
 * when the app was launched, so a download finishing mid-session shows from the next launch.
 */
public class SeasonalConfigRepository {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(SeasonalConfigRepository.class);

    private static final String MAP_STYLE_FILE = "map_style.json";

    private static SeasonalConfigRepository sInstance;

    private final SeasonalConfigDao mDao;

    private boolean mThemeReadyAtLaunch;

    private SeasonalConfigRepository() {
        mDao = ViaRiderDatabaseManager.getInstance().getDatabase().getSeasonalConfigDao();
    }

    public static synchronized SeasonalConfigRepository getInstance() {
        if (sInstance == null) {
            sInstance = new SeasonalConfigRepository();
        }
        return sInstance;
    }

    /**
     * Marks the app launched: from now on the theme that is complete at this moment is shown.
     */
    public void setAppLoaded(Context context) {
        SeasonalConfigEntity entity = getSeasonalConfig();
        mThemeReadyAtLaunch = entity != null && entity.isReady()
                && entity.getExpirationDate() > System.currentTimeMillis();
    }

    @Nullable
    public SeasonalConfigEntity getSeasonalConfig() {
        return mDao.getSeasonalConfig();
    }

    public void insertOrUpdate(SeasonalConfigEntity entity) {
        mDao.insertOrUpdate(entity);
    }

    public void insertOrUpdate(CustomColorEntity entity) {
        mDao.insertOrUpdate(entity);
    }

    public void insertOrUpdate(CustomIconEntity entity) {
        mDao.insertOrUpdate(entity);
    }

    public void deleteCustomIcon(String name) {
        mDao.deleteCustomIcon(name);
    }

    public void deleteCustomColor(String name) {
        mDao.deleteCustomColor(name);
    }

    /**
     * Drops the whole theme: config, colors and icons.
     */
    public void clear() {
        mDao.deleteSeasonalConfig();
        mDao.deleteAllCustomColors();
        mDao.deleteAllCustomIcons();
    }

    /**
     * The theme's icon, or null when no theme is shown or it has no icon of this kind.
     */
    @Nullable
    public Bitmap getIcon(SeasonalIcon icon) {
        if (!mThemeReadyAtLaunch) {
            return null;
        }
        CustomIconEntity entity = mDao.getCustomIcon(icon.name());
        if (entity == null) {
            return null;
        }
        File file = ViaRiderApplication.getInstance().getFileStreamPath(entity.file);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * The theme's map style JSON, or null when no theme is shown or it has none.
     */
    @Nullable
    public String getMapStyle(Context context) {
        if (!mThemeReadyAtLaunch) {
            return null;
        }
        File file = context.getFileStreamPath(MAP_STYLE_FILE);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("Can't read the map style", e);
            return null;
        }
    }
}
