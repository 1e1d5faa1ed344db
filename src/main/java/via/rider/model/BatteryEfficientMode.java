package via.rider.model;

import android.content.Context;
import tcl.lyon.R;

/**
 * Why the app runs in its battery efficient mode: a low battery, or the device's power saving.
 */
public enum BatteryEfficientMode {
    NONE(0),
    LOW_BATTERY(R.string.battery_efficient_mode_low_battery),
    POWER_SAVE_ON(R.string.battery_efficient_mode_power_save);

    private final int messageRes;

    BatteryEfficientMode(int messageRes) {
        this.messageRes = messageRes;
    }

    /** Why the battery efficient mode is offered; none when it isn't. */
    public String getMessage(Context context) {
        return messageRes == 0 ? null : context.getString(messageRes);
    }
}
