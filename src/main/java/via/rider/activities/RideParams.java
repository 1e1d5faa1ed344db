/*
 * String map of ride parameters holding the current ride's id, or "null" when there is none, and
 * the phase "set_pu_do".
 */
package via.rider.activities;

import java.util.HashMap;

class RideParams extends HashMap<String, String> {
    final MapActivity activity;
    RideParams(MapActivity map) {
        super();
        this.activity = map;
        this.put(
                "ride_id",
                String.valueOf(CurrentRide.getRideId().orElse(null)));
        this.put("phase", "set_pu_do");

    }
}
