package via.rider.testing;

import java.lang.reflect.Field;

import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.ViaRiderDatabaseManager;
import via.rider.util.leanplum.LeanplumVariablesWorker;

/** Process singletons the app keeps, which each test (with its own application) starts without. */
public final class Singletons {

    private Singletons() {
    }

    /** The configuration repository keeps the preferences of the application that first asked for it. */
    public static void forgetRiderConfiguration() throws ReflectiveOperationException {
        Field instance = RiderConfigurationRepository.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The A/B variables worker keeps the stores of the application that first asked for it, and the
     * seasonal theme's repository the database of that application.
     */
    public static void forgetStartupStores() throws ReflectiveOperationException {
        Field worker = LeanplumVariablesWorker.class.getDeclaredField("instance");
        worker.setAccessible(true);
        worker.set(null, null);
        Field theme = SeasonalConfigRepository.class.getDeclaredField("sInstance");
        theme.setAccessible(true);
        theme.set(null, null);
        Field database = ViaRiderDatabaseManager.class.getDeclaredField("sInstance");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((ViaRiderDatabaseManager) database.get(null)).getDatabase().close();
            database.set(null, null);
        }
    }
}
