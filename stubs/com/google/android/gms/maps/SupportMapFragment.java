/*
 * Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment: a fragment whose
 * view is an empty frame and whose map is the in-memory stand-in GoogleMap, handed to getMapAsync's
 * callback on the main thread.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FrameLayout mapView;
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mapView = new FrameLayout(inflater.getContext());
        synchronized (this) {
            if (map != null) {
                map.setView(mapView);
            }
        }
        return mapView;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(() -> callback.onMapReady(getMap()));
    }

    private synchronized GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(mapView);
        }
        return map;
    }
}
