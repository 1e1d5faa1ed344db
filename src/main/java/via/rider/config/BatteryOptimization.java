package via.rider.config;

/**
 * How the app saves battery: the slower heartbeat intervals used in the battery efficient mode.
 */
public class BatteryOptimization {

    private static final BatteryOptimization INSTANCE = new BatteryOptimization();

    /** Heartbeat intervals, in milliseconds, of the battery efficient mode. */
    public enum Interval {
        /** Waiting for a ride whose van is still far away. */
        WFR_VAN_FAR(40000);

        private final int value;

        Interval(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private BatteryOptimization() {
    }

    public static BatteryOptimization getInstance() {
        return INSTANCE;
    }

    /** The heartbeat is slowed down while the battery efficient mode is on. */
    public boolean isEnabled() {
        return BatteryEfficientModeManager.getInstance().isEnabled();
    }
}
