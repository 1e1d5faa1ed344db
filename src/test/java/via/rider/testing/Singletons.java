package via.rider.testing;

import java.lang.reflect.Field;

import via.rider.repository.RiderConfigurationRepository;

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
}
