package via.rider.activities;

import java.util.HashMap;

import via.rider.model.BatteryEfficientMode;

/**
 * Properties of the event logged when the rider turns the battery efficient mode on: why it was
 * offered.
 */
class BatteryEfficientModeProperties extends HashMap<String, String> {
    BatteryEfficientModeProperties(MapActivity activity, BatteryEfficientMode mode) {
        put("reason", mode.name().toLowerCase());
    }
}
