package via.rider.activities;

import android.graphics.Bitmap;

/**
 * The snapshot of the map a screen opened from the map shows as its background (the driver
 * search).
 */
public final class MapSnapshotHolder {

    private static Bitmap snapshot;

    private MapSnapshotHolder() {
    }

    public static synchronized void setSnapshot(Bitmap bitmap) {
        snapshot = bitmap;
    }

    public static synchronized Bitmap getSnapshot() {
        return snapshot;
    }
}
