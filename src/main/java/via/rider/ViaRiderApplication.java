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

    /** The app-wide event bus: screens and presenters post to it and subscribe on it. */
    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ViaLogger.init(ViaLogger.FullLogger.class, "");
    }
}
