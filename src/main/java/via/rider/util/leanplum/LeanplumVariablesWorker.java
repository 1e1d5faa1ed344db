/*
 * Loads a fixed set of Leanplum variables and stores each reported value in the A/B testing
 * repository. startLoading defines every entry of defaultVariables with a value-changed handler,
 * and each handler saves the value and records the name. When every distinct name has reported,
 * onAllLoaded marks the worker finished and posts LeanplumVariablesLoadedEvent. The loading flag,
 * counter and name set are shared by all handlers of one load and reset by the next startLoading
 * call.
 */
package via.rider.util.leanplum;

import android.text.TextUtils;

import com.leanplum.Var;
import com.leanplum.annotations.Parser;
import com.leanplum.callbacks.VariableCallback;

import java.util.HashMap;
import java.util.HashSet;

import via.rider.AlphaValues;
import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.LeanplumVariablesLoadedEvent;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.ABTestingRepository;

public class LeanplumVariablesWorker {

    /**
     * Built lazily by getInstance; every caller shares the one worker and its load state.
     */
    private static LeanplumVariablesWorker instance;

    private static final ViaLogger logger = ViaLogger.getLogger(LeanplumVariablesWorker.class);
    /**
     * loading stays true from startLoading until onAllLoaded; finished turns true at the first
     * completed load and nothing here sets it back.
     */
    private boolean loading;
    private boolean finished;

    /**
     * Counts distinct names reported in the current load; loadedNames is the set that keeps a name
     * from counting twice.
     */
    private int loadedCount = 0;
    private final HashSet<String> loadedNames = new HashSet<String>();
    private long loadStartTime;
    private ABTestingRepository abTestingRepository;

    // Default values set here will be the ones used if no value will be defined in the Leanplum server
    private static final HashMap<String, Object> defaultVariables = new HashMap<String, Object>() {{
        // The map's 24 entries are the completion target: onAllLoaded runs when 24 distinct names
        // have reported. Each value's runtime type picks the define method, so it must be a
        // String, Integer or Boolean.
        put("rider_ab01", "NA");
        put("rider_ab02", "NA");
        put("rider_ab03", "NA");
        put("rider_ab04", "NA");
        put("rider_ab05", "NA");
        put("rider_ab06", "NA");
        put("rider_ab07", "NA");
        put("rider_ab08", "NA");
        put("rider_ab09", "NA");
        put("rider_ab10", "NA");
        put("enable_app_theme", false);
        put("show_promocode_in_signup", true);
        put("enable_battery_efficient_mode", false);
        put("battery_efficient_mode_threshold", AlphaValues.BATTERY_EFFICIENT_MODE_THRESHOLD);
        put("proposalDropoffETA", "");
        put("KioskInactivityTimeoutDuration", AlphaValues.KIOSK_INACTIVITY_TIMEOUT_DURATION);
        put("KioskAfterBookingTimeoutDuration", AlphaValues.KIOSK_AFTER_BOOKING_TIMEOUT_DURATION);
        put("KioskCountdownDurationAfterInactivity", AlphaValues.KIOSK_COUNTDOWN_DURATION_AFTER_INACTIVITY);
        put("KioskCountdownDurationAfterBooking", AlphaValues.KIOSK_COUNTDOWN_DURATION_AFTER_BOOKING);
        put("drawer_auto_collapse_time_in_sec", AlphaValues.DRAWER_AUTO_COLLAPSE_TIME_IN_SEC);
        put("collapse_cancel_ride_drawer", false);
        put("proposalOriginalPrice", false);
        put("monitor_timeouts", false);
        put("delay_reset_dropoff_anim", 300);
    }};

    public static LeanplumVariablesWorker getInstance() {
        if (instance == null) {
            instance = new LeanplumVariablesWorker();
        }
        return instance;
    }

    /**
     * Completion is counted per distinct name: handlers call this only the first time a variable
     * reports during a load, so a handler that fires twice does not count twice.
     */
    private void onVariableLoaded() {
        loadedCount++;
        // The == check fires once per load, when the last distinct name arrives; with 24 defaults,
        // that is the 24th name to report.
        if (loadedCount == defaultVariables.size()) {
            onAllLoaded();
        }
    }

    private void onAllLoaded() {
        logger.verbose("LeanplumVariablesWorker is done");
        // finished is set before the event is posted, so isFinished already returns true by then;
        // loading is cleared only after the post.
        finished = true;

        ViaRiderApplication.getInstance().getEventBus().post(new LeanplumVariablesLoadedEvent());

        loading = false;
    }

    private LeanplumVariablesWorker() {
        Parser.parseVariablesForClasses(LeanplumVariablesWorker.class);
        // Fetched once; every value handler writes through this repository.
        abTestingRepository = ViaRiderApplication.getInstance().getRepositories().getmABTestingRepository();
        logger.verbose("LeanplumVariablesWorker created");
    }

    public void startLoading() {
        // Guards against defining the same variables twice while a load is running; after
        // onAllLoaded, calling again redefines them and counts completion from zero.
        if (loading) {
            logger.warning("LeanplumVariablesWorker was requested, but another one is already running");
            return;
        }
        logger.verbose("LeanplumVariablesWorker is starting to load");
        loading = true;
        loadedCount = 0;
        loadedNames.clear();

        // Read back through getLoadStartTime; each new load overwrites it.
        loadStartTime = System.currentTimeMillis();

        // Completion needs each of these handlers to run at least once; if one never fires,
        // loading stays true and later startLoading calls return early.
        for (String name : defaultVariables.keySet()) {
            Object value = defaultVariables.get(name);
            defineVariable(name, value);
        }
    }

    private void defineVariable(String name, Object value) {
        // The default's runtime type chooses the variable kind: "NA" defines a string, 300 an
        // integer, false a boolean; any other type, such as a Long, throws.
        if (value instanceof String) {
            defineStringVariable(name, (String) value);
        } else if (value instanceof Integer) {
            defineIntegerVariable(name, (Integer) value);
        } else if (value instanceof Boolean) {
            defineBooleanVariable(name, (Boolean) value);
        } else {
            throw new RuntimeException("Unsupported Leanplum Variable Type");
        }
    }

    private void saveIntegerVariable(Var<Integer> variable) {
        if (variable != null) {
            // Integer values are saved whenever the variable is non-null, zero included.
            logger.debug("saveABIntegerVariable: " + variable.name() + " = " + variable.value());
            abTestingRepository.setABIntegerVariable(variable.name(), variable.value());
        }
    }

    public boolean isFinished() {
        return finished;
    }

    private void saveStringVariable(Var<String> variable) {
        // Empty strings are not saved, so a variable that keeps its "" default, such as
        // proposalDropoffETA, writes nothing, yet still counts as loaded.
        if (variable != null && !TextUtils.isEmpty(variable.value())) {
            logger.debug("saveABStringVariable: " + variable.name() + " = " + variable.value());
            abTestingRepository.setABStringVariable(variable.name(), variable.value());
        }
    }

    private void defineBooleanVariable(String name, Boolean defaultValue) {
        Var.define(name, defaultValue)
                .addValueChangedHandler(new VariableCallback<Boolean>() {
                    @Override
                    public void handle(Var<Boolean> var) {
                        try {
                            logger.debug("leanplum variables - var loaded: " + var.name() + "=" + var.value());
                            abTestingRepository.setABBooleanVariable(var.name(), var.value());
                        } catch (ClassCastException e) {
                            // A value of the wrong type is only logged; the name below still
                            // counts toward completion, since the add runs after the try.
                            logLoadError(var);
                        }
                        // Set.add returns true only for a name not yet seen in this load.
                        if (loadedNames.add(var.name())) {
                            onVariableLoaded();
                        }
                    }
                });
    }

    private void defineIntegerVariable(String name, Integer defaultValue) {
        Var.define(name, defaultValue)
                .addValueChangedHandler(new VariableCallback<Integer>() {
                    @Override
                    public void handle(Var<Integer> var) {
                        try {
                            logger.debug("leanplum variables - var loaded: " + var.name() + "=" + var.value());
                            saveIntegerVariable(var);
                        } catch (ClassCastException e) {
                            logLoadError(var);
                        }
                        if (loadedNames.add(var.name())) {
                            onVariableLoaded();
                        }
                    }
                });
    }

    private void defineStringVariable(String name, String defaultValue) {
        Var.define(name, defaultValue)
                .addValueChangedHandler(new VariableCallback<String>() {
                    @Override
                    public void handle(Var<String> var) {
                        try {
                            logger.debug("leanplum variables - var loaded: " + var.name() + "=" + var.value());
                            saveStringVariable(var);
                        } catch (ClassCastException e) {
                            logLoadError(var);
                        }
                        if (loadedNames.add(var.name())) {
                            onVariableLoaded();
                        }
                    }
                });
    }

    private void logLoadError(Var var) {
        logger.error("leanplum variables - ClassCastException - error loading var. name: " + var.name() + " value: " + var.value().toString());
    }

    /**
     * Wall-clock milliseconds from the latest startLoading; 0 before any load.
     */
    public long getLoadStartTime() {
        return this.loadStartTime;
    }
}
