package via.rider;

import android.app.Application;
import android.net.Uri;

import org.greenrobot.eventbus.EventBus;
import okhttp3.Interceptor;

import java.util.Arrays;
import java.util.Collections;

import via.rider.config.AccountSession;
import via.rider.config.AppPreferences;
import via.rider.config.ResponseStore;
import via.rider.frontend.GoogleApi;
import via.rider.frontend.ViaApi;
import via.rider.frontend.request.FeatureToggleRequest;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.exception.ExceptionHandler;
import via.rider.infra.exception.ExceptionHandlerCrashlyticsInfraImpl;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.frontend.APIManager;
import via.rider.infra.frontend.LoggingInterceptorConfig;
import via.rider.infra.frontend.interceptors.GoogleHostInterceptor;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.AccountResponseRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.PersonaRepository;
import via.rider.repository.PhoneVerificationRepository;
import via.rider.repository.RepositoryContainer;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.AppVersionInfo;
import via.rider.util.SessionManager;

/**
 * The rider app's Application: it runs the start-up that no other class does (logging first, as
 * every class takes a static logger) and is reached from everywhere through getInstance().
 */
public class ViaRiderApplication extends Application {

    private static ViaRiderApplication instance;

    public static ViaRiderApplication getInstance() {
        return instance;
    }

    private RepositoryContainer repositories;

    /** The repositories shared by every screen. */
    public synchronized RepositoryContainer getRepositories() {
        if (repositories == null) {
            repositories = new RepositoryContainer(this);
        }
        return repositories;
    }

    /** The rider configuration (links, menu, app settings) as the server last sent it. */
    public RiderConfigurationRepository getConfigurationRepository() {
        return RiderConfigurationRepository.getInstance(this);
    }

    /** The rider's account as the server last sent it. */
    public AccountResponseRepository getAccountRepository() {
        return new AccountResponseRepository(this);
    }

    /** The rider's personas as the server last sent them. */
    public PersonaRepository getPersonaRepository() {
        return new PersonaRepository(this);
    }

    /** The phone number the rider verified, as the verification screen stored it. */
    public PhoneVerificationRepository getPhoneVerificationStore() {
        return new PhoneVerificationRepository(this);
    }

    /** The app-wide event bus: screens and presenters post to it and subscribe on it. */
    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    /** Reports exceptions and messages to the crash reporting service; set up in onCreate. */
    private ExceptionHandler exceptionHandler;

    public ExceptionHandlerWrapper getExceptionHandler() {
        return new ExceptionHandlerWrapper(exceptionHandler);
    }

    public SessionManager getSessionManager() {
        return SessionManager.getInstance();
    }

    private AccountSession session;

    private ResponseStore responseStore;

    /** The rider's account held in memory for the running app (saved as it changes). */
    public synchronized AccountSession getSession() {
        if (session == null) {
            session = new AccountSession();
        }
        return session;
    }

    /** Server replies held in memory for the running app (the last ride state). */
    public synchronized ResponseStore getResponseStore() {
        if (responseStore == null) {
            responseStore = new ResponseStore();
        }
        return responseStore;
    }

    /**
     * Fetches the feature toggles again for a rider who has just signed up (they may depend on the
     * rider and the payment method just added), without waiting for them: the answer is stored
     * where every screen reads the toggles.
     */
    public void requestFirstTrips(BookingRequest credentials, Long cityId) {
        new FeatureToggleRequest(credentials, cityId,
                new AppVersionInfo(this).getClientDetails(), null,
                response -> new FeatureToggleRepository(this).save(response),
                error -> ViaLogger.getLogger(ViaRiderApplication.class).warning("feature toggles after sign-up failed: " + error.getMessage())).send();
    }

    /** The deep link the launcher was opened with, or null. */
    private Uri pendingDeeplink;

    public void setPendingDeeplink(Uri deeplink) {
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
        exceptionHandler = new ExceptionHandlerCrashlyticsInfraImpl() {
            @Override
            public boolean isCrashlyticsEnabled() {
                return true;
            }
        };
        exceptionHandler.initHandler(this);
        // Every backend call goes through APIManager: the server's base URL, both Retrofit APIs, a
        // 30 s timeout, and a request log that masks the rider's secrets.
        APIManager.init(AppPreferences.getInstance(this).getServerBaseUrl(),
                Arrays.asList(ViaApi.class, GoogleApi.class), 30000L,
                new LoggingInterceptorConfig(Arrays.asList("auth_token", "password", "id_token"),
                        Collections.emptyList()),
                new Interceptor[]{new GoogleHostInterceptor()});
    }
}
