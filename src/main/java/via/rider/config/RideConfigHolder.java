/*
 * Holds one process-wide ActionListener in a lazily created singleton; getConfig returns null
 * until setConfig is called, and the last value set after that.
 */
package via.rider.config;

import via.rider.callbacks.ActionListener;

public class RideConfigHolder {
    private ActionListener config;
    private static RideConfigHolder instance;

    public static RideConfigHolder getInstance() {
        if (instance == null){
            instance = new RideConfigHolder();
        }
        return instance;
    }

    public ActionListener getConfig() {
        return config;
    }

    public void setConfig(ActionListener config) {
        this.config = config;
    }
}
