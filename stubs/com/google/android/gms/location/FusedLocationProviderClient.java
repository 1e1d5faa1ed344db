/*
 * Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient (the
 * fused location provider is a host these machines lack). The device's fix is one for the whole
 * process: tests and the start runner set it with setMockLocation (a member the real client has too);
 * each new fix goes to the callbacks and listeners that asked for updates, on their Looper. Until a fix
 * is set, getLastLocation answers null.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    private static final Object LOCK = new Object();
    private static Location fix;
    private static final Map<Object, Handler> SUBSCRIBERS = new LinkedHashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        synchronized (LOCK) {
            return Tasks.forResult(fix == null ? null : new Location(fix));
        }
    }

    public Task<LocationAvailability> getLocationAvailability() {
        synchronized (LOCK) {
            return Tasks.forResult(new LocationAvailability(fix != null));
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        subscribe(callback, looper);
        return Tasks.forResult(null);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationListener listener, Looper looper) {
        subscribe(listener, looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (LOCK) {
            SUBSCRIBERS.remove(callback);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationListener listener) {
        synchronized (LOCK) {
            SUBSCRIBERS.remove(listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> setMockMode(boolean isMockMode) {
        return Tasks.forResult(null);
    }

    /** Sets the device's fix and hands it to everyone who asked for updates. */
    public Task<Void> setMockLocation(Location location) {
        setFix(location);
        return Tasks.forResult(null);
    }

    static void setFix(Location location) {
        Map<Object, Handler> subscribers;
        synchronized (LOCK) {
            fix = location == null ? null : new Location(location);
            subscribers = new LinkedHashMap<>(SUBSCRIBERS);
        }
        if (location == null) {
            return;
        }
        for (Map.Entry<Object, Handler> entry : subscribers.entrySet()) {
            deliver(entry.getKey(), entry.getValue(), new Location(location));
        }
    }

    private static void subscribe(Object subscriber, Looper looper) {
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        Location current;
        synchronized (LOCK) {
            SUBSCRIBERS.put(subscriber, handler);
            current = fix == null ? null : new Location(fix);
        }
        if (current != null) {
            deliver(subscriber, handler, current);
        }
    }

    private static void deliver(Object subscriber, Handler handler, Location location) {
        handler.post(() -> {
            synchronized (LOCK) {
                if (!SUBSCRIBERS.containsKey(subscriber)) {
                    return;
                }
            }
            if (subscriber instanceof LocationCallback) {
                List<Location> locations = new ArrayList<>(Collections.singletonList(location));
                ((LocationCallback) subscriber).onLocationResult(LocationResult.create(locations));
            } else {
                ((LocationListener) subscriber).onLocationChanged(location);
            }
        });
    }
}
