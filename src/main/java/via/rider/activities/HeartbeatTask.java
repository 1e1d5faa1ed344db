package via.rider.activities;

import java.lang.ref.WeakReference;

/**
 * The map's heartbeat loop: each run sends one heartbeat and posts the next one on the map's
 * heartbeat handler after the map's heartbeat interval, until the map is finishing or the map
 * removes it from its handler.
 */
class HeartbeatTask implements Runnable {

    private final WeakReference<MapActivity> activityRef;

    HeartbeatTask(MapActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void run() {
        MapActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.onSingleHeartbeat();
        if (activity.heartbeatHandler != null) {
            activity.heartbeatHandler.postDelayed(this, activity.heartbeatIntervalMs);
        }
    }
}
