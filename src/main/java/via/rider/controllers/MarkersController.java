package via.rider.controllers;

import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import via.rider.components.map.MarkerView;

/**
 * Drives the view of markers drawn over the map (favorites, POIs): which markers it shows and in
 * which mode (0 hides them, 1 shows them).
 */
public class MarkersController {

    public static final int MODE_HIDDEN = 0;
    public static final int MODE_SHOWN = 1;

    private final MarkerView markerView;
    private List<?> markers = new ArrayList<>();
    private int markerMode = MODE_SHOWN;

    public MarkersController(MarkerView markerView) {
        this.markerView = markerView;
    }

    public void setMarkers(@Nullable List<?> markers) {
        this.markers = markers != null ? markers : new ArrayList<>();
        refresh();
    }

    public void setMarkerMode(int markerMode) {
        this.markerMode = markerMode;
        refresh();
    }

    private void refresh() {
        markerView.setVisibility(markerMode == MODE_SHOWN && !markers.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
