package via.rider;

import android.app.Application;

import org.greenrobot.eventbus.EventBus;

import via.rider.infra.logging.ViaLogger;

/**
 * The rider app's Application: it runs the start-up that no other class does (logging first, as
 * every class takes a static logger) and is reached from everywhere through getInstance().
 */
public class ViaRiderApplication extends Application {

    private static ViaRiderApplication instance;

    public static ViaRiderApplication getInstance() {
        return instance;
    }

    private via.rider.repository.RepositoryContainer repositories;

    /** The repositories shared by every screen. */
    public synchronized via.rider.repository.RepositoryContainer getRepositories() {
        if (repositories == null) {
            repositories = new via.rider.repository.RepositoryContainer(this);
        }
        return repositories;
    }

    /** The rider configuration (links, menu, app settings) as the server last sent it. */
    public via.rider.repository.RiderConfigurationRepository getConfigurationRepository() {
        return via.rider.repository.RiderConfigurationRepository.getInstance(this);
    }

    /** The rider's account as the server last sent it. */
    public via.rider.repository.AccountResponseRepository getAccountRepository() {
        return new via.rider.repository.AccountResponseRepository(this);
    }

    /** The rider's personas as the server last sent them. */
    public via.rider.repository.PersonaRepository getPersonaRepository() {
        return new via.rider.repository.PersonaRepository(this);
    }

    /** The app-wide event bus: screens and presenters post to it and subscribe on it. */
    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    /** Reports exceptions and messages to the crash reporting service; set up in onCreate. */
    private via.rider.infra.exception.ExceptionHandler exceptionHandler;

    public via.rider.infra.exception.ExceptionHandlerWrapper getExceptionHandler() {
        return new via.rider.infra.exception.ExceptionHandlerWrapper(exceptionHandler);
    }

    public via.rider.util.SessionManager getSessionManager() {
        return via.rider.util.SessionManager.getInstance();
    }

    private via.rider.config.AccountSession session;

    /** The rider's account held in memory for the running app (saved as it changes). */
    public synchronized via.rider.config.AccountSession getSession() {
        if (session == null) {
            session = new via.rider.config.AccountSession();
        }
        return session;
    }

    /**
     * Fetches the feature toggles again for a rider who has just signed up (they may depend on the
     * rider and the payment method just added), without waiting for them: the answer is stored
     * where every screen reads the toggles.
     */
    public void requestFirstTrips(via.rider.frontend.ride.auth.BookingRequest credentials, Long cityId) {
        new via.rider.frontend.request.FeatureToggleRequest(credentials, cityId,
                new via.rider.util.AppVersionInfo(this).getClientDetails(), null,
                response -> new via.rider.repository.FeatureToggleRepository(this).save(response),
                error -> ViaLogger.getLogger(ViaRiderApplication.class).warning("feature toggles after sign-up failed: " + error.getMessage())).send();
    }

    /** The deep link the launcher was opened with, or null. */
    private android.net.Uri pendingDeeplink;

    public void setPendingDeeplink(android.net.Uri deeplink) {
        pendingDeeplink = deeplink;
    }

    /** True while the app was opened by a deep link that the screens still have to lead to. */
    public boolean hasPendingDeeplink() {
        return pendingDeeplink != null;
    }

    /** True once the app's screens were all hidden, until a screen comes back (onAppResumed). */
    private boolean inBackground;

    public boolean isInBackground() {
        return inBackground;
    }

    /** A screen of the app is in front again. */
    public void onAppResumed() {
        inBackground = false;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            inBackground = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ViaLogger.init(ViaLogger.FullLogger.class, "");
        exceptionHandler = new via.rider.infra.exception.ExceptionHandlerCrashlyticsInfraImpl() {
            @Override
            public boolean isCrashlyticsEnabled() {
                return true;
            }
        };
        exceptionHandler.initHandler(this);
        // Every backend call goes through APIManager: the server's base URL, both Retrofit APIs, a
        // 30 s timeout, and a request log that masks the rider's secrets.
        via.rider.infra.frontend.APIManager.init(via.rider.config.AppPreferences.getInstance(this).getServerBaseUrl(),
                java.util.Arrays.asList(via.rider.frontend.ViaApi.class, via.rider.frontend.GoogleApi.class), 30000L,
                new via.rider.infra.frontend.LoggingInterceptorConfig(java.util.Arrays.asList("auth_token", "password", "id_token"),
                        java.util.Collections.emptyList()),
                new okhttp3.Interceptor[]{new via.rider.infra.frontend.interceptors.GoogleHostInterceptor()});
    }
}
