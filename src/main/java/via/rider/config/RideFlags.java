/*
 * A process-wide singleton holding two flags, ride started and boarding started, both false until
 * set. It also passes battery efficient mode changes through to their manager, and RideWaitType
 * gives a wait duration for each ride stage.
 */
package via.rider.config;

public class RideFlags {

    private static RideFlags instance;
    private boolean rideStarted,boardingStarted;

    private RideFlags(){
        rideStarted = false;
        boardingStarted = false;
    }

    public static RideFlags getInstance() {
        if (instance == null) {
            instance = new RideFlags();
        }
        return instance;
    }

    public void setRideStarted(boolean rideStarted) {
        this.rideStarted = rideStarted;
    }

    public void setBoardingStarted(boolean boardingStarted) {
        this.boardingStarted = boardingStarted;
    }

    /**
     * Switches the app's battery efficient mode, which BatteryEfficientModeManager holds.
     */
    public void setBatteryEfficientMode(boolean enabled) {
        BatteryEfficientModeManager.getInstance().setEnabled(enabled);
    }

    public boolean isRideStarted() {
        return rideStarted;
    }

    public boolean isBoardingStarted() {
        return boardingStarted;
    }

    /**
     * Durations are in milliseconds: 30000 is 30 seconds for NO_RIDE, 10000 is 10 seconds for
     * WFR_VAN_CLOSE, and 40000 is 40 seconds for both WFR_VAN_FAR and BOARDED.
     */
    public enum RideWaitType{
        NO_RIDE(30000),
        WFR_VAN_FAR(40000),
        WFR_VAN_CLOSE(10000),
        BOARDED(40000);

        int durationMs;

        RideWaitType(int durationMs){
            this.durationMs = durationMs;
        }

        public int getDurationMs() {
            return durationMs;
        }
    }
}
