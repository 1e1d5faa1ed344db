package via.rider.util;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import via.rider.ViaRiderApplication;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.infra.logging.ViaLogger;

/**
 * The device's location, from the fused location provider: the last fix, one fix when it is
 * there, or a stream of fixes. Answers come on the main thread.
 */
public class LocationManager {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(LocationManager.class);

    /** Interval of the updates that wait for a first fix. */
    private static final long FIRST_FIX_INTERVAL_MILLIS = 1000L;

    /** Receives one fix. */
    public interface LocationCallback {
        void onLocation(Location location);
    }

    /** Receives one fix as the point requests carry. */
    public interface Callback {
        void onLocation(GeoPoint location);
    }

    private static LocationManager sInstance;

    private final FusedLocationProviderClient mClient;
    private volatile Location mLastLocation;

    private LocationManager() {
        mClient = LocationServices.getFusedLocationProviderClient(ViaRiderApplication.getInstance());
    }

    public static synchronized LocationManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocationManager();
        }
        return sInstance;
    }

    /**
     * True once a fix has come in.
     */
    public boolean hasLocation() {
        return mLastLocation != null;
    }

    /**
     * The last fix the device knows, or null when it knows none.
     */
    public void getLastLocation(LocationCallback callback) {
        mClient.getLastLocation().addOnSuccessListener(location -> {
            if (location != null) {
                mLastLocation = location;
            }
            callback.onLocation(location);
        });
    }

    /**
     * One fix: the last one when the device knows it, otherwise the next one that comes in.
     */
    public void requestLocation(LocationCallback callback) {
        mClient.getLastLocation().addOnSuccessListener(location -> {
            if (location != null) {
                mLastLocation = location;
                callback.onLocation(location);
                return;
            }
            LOGGER.debug("requestLocation: no fix yet, waiting for the first one");
            final com.google.android.gms.location.LocationCallback[] waiting = new com.google.android.gms.location.LocationCallback[1];
            waiting[0] = requestLocationUpdates(new LocationListener() {
                @Override
                public void onLocationChanged(Location fix) {
                    removeLocationUpdates(waiting[0]);
                    callback.onLocation(fix);
                }
            }, FIRST_FIX_INTERVAL_MILLIS);
        });
    }

    /**
     * As {@link #requestLocation}, with the fix as a point.
     */
    public void addLocationCallback(Callback callback) {
        requestLocation(location -> callback.onLocation(new GeoPoint(location.getLatitude(), location.getLongitude())));
    }

    /**
     * Sends every new fix to the listener until {@link #removeLocationUpdates} is called with the
     * returned callback.
     */
    public com.google.android.gms.location.LocationCallback requestLocationUpdates(LocationListener listener, long intervalMillis) {
        com.google.android.gms.location.LocationCallback callback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                Location location = result.getLastLocation();
                if (location != null) {
                    mLastLocation = location;
                    listener.onLocationChanged(location);
                }
            }
        };
        LocationRequest request = LocationRequest.create()
                .setInterval(intervalMillis)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mClient.requestLocationUpdates(request, callback, Looper.getMainLooper());
        return callback;
    }

    /**
     * False when there was nothing to remove.
     */
    public boolean removeLocationUpdates(com.google.android.gms.location.LocationCallback callback) {
        if (callback == null) {
            return false;
        }
        mClient.removeLocationUpdates(callback);
        return true;
    }
}
