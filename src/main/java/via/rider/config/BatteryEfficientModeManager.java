package via.rider.config;

/**
 * Whether the app runs in its battery efficient mode (fewer heartbeats and map updates).
 */
public class BatteryEfficientModeManager {

    private static BatteryEfficientModeManager instance;

    private boolean enabled;

    private BatteryEfficientModeManager() {
    }

    public static synchronized BatteryEfficientModeManager getInstance() {
        if (instance == null) {
            instance = new BatteryEfficientModeManager();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
