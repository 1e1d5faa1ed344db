/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (the maps host these machines
 * lack). It draws nothing: it keeps the camera position, the markers, polygons and polylines in memory,
 * applies camera updates at once (an animation finishes at once), and calls its listeners back as the
 * real map would. Projections use Web Mercator over the map view's size (the screen's while the view is
 * not laid out).
 */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapObjects;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final double TILE_SIZE = 256.0;

    private final MapObjects objects = new MapObjects();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View view;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2.0f, 0f, 0f);
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private boolean locationSourceActive;
    private Location myLocation;

    private OnMapLoadedCallback onMapLoadedCallback;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnInfoWindowCloseListener onInfoWindowCloseListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;

    GoogleMap(View view) {
        this.view = view;
    }

    void setView(View view) {
        this.view = view;
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // The duration is ignored; the real map animates over that many milliseconds before it
        // calls onFinish.
        animateCamera(update, callback);
    }

    /**
     * Nothing to stop, because every animation has finished within its own call; the real map
     * halts a running animation and calls its onCancel.
     */
    public void stopAnimation() {
    }

    private void changeCamera(CameraUpdate update, int reason) {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        cameraPosition = update.apply(cameraPosition, getWidth(), getHeight());
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, getWidth(), getHeight());
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    private int getWidth() {
        int width = view != null ? view.getWidth() : 0;
        return Math.max(1, (width > 0 ? width : Resources.getSystem().getDisplayMetrics().widthPixels)
                - paddingLeft - paddingRight);
    }

    private int getHeight() {
        int height = view != null ? view.getHeight() : 0;
        return Math.max(1, (height > 0 ? height : Resources.getSystem().getDisplayMetrics().heightPixels)
                - paddingTop - paddingBottom);
    }

    public float getMaxZoomLevel() {
        // Fixed here; the real map's maximum zoom depends on the map type and the area shown.
        return 21.0f;
    }

    public float getMinZoomLevel() {
        return 2.0f;
    }

    // ---- map objects

    public Marker addMarker(MarkerOptions options) {
        return objects.addMarker(options);
    }

    public Polygon addPolygon(PolygonOptions options) {
        return objects.addPolygon(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return objects.addPolyline(options);
    }

    public void clear() {
        objects.clear();
    }

    /** The markers on the map (not part of the real API: what a person would see). */
    public List<Marker> getMarkers() {
        return objects.getMarkers();
    }

    /** The polygons on the map (not part of the real API: what a person would see). */
    public List<Polygon> getPolygons() {
        return objects.getPolygons();
    }

    /** The polylines on the map (not part of the real API: what a person would see). */
    public List<Polyline> getPolylines() {
        return objects.getPolylines();
    }

    // ---- look

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        // Every style is accepted; the real map returns false when the style cannot be parsed.
        mapStyle = style;
        return true;
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * These three settings are dropped and nothing reads them back, whereas the real map shows or
     * hides the buildings, traffic and indoor layers.
     */
    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setIndoorEnabled(boolean enabled) {
    }

    public void snapshot(SnapshotReadyCallback callback) {
        int width = getWidth();
        int height = getHeight();
        // Hands back a blank bitmap of the map's size at once; the real map captures what it shows
        // and calls back later.
        callback.onSnapshotReady(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    // ---- my location

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No location permission is checked, while the real map throws SecurityException without
        // it; without a LocationSource the layer gets no fix here, where the real map uses its own
        // provider.
        myLocationEnabled = enabled;
        updateLocationSource();
    }

    public void setLocationSource(LocationSource source) {
        if (locationSourceActive && locationSource != null) {
            locationSource.deactivate();
            locationSourceActive = false;
        }
        locationSource = source;
        updateLocationSource();
    }

    private void updateLocationSource() {
        if (locationSource == null) {
            return;
        }
        if (myLocationEnabled && !locationSourceActive) {
            locationSourceActive = true;
            locationSource.activate(location -> myLocation = location);
        } else if (!myLocationEnabled && locationSourceActive) {
            locationSourceActive = false;
            locationSource.deactivate();
        }
    }

    /** The last fix of the my-location layer; null while the layer is off or has no fix. */
    @Deprecated
    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    // ---- listeners

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (callback != null) {
            // the map has nothing to load: it is loaded as soon as the main thread is free
            mainHandler.post(() -> {
                if (onMapLoadedCallback == callback) {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        onInfoWindowCloseListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    /** A tap on the map at this point, as a person's finger would give it (not part of the real API). */
    public void performClick(LatLng point) {
        for (Marker marker : objects.getMarkers()) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                if (onInfoWindowCloseListener != null) {
                    onInfoWindowCloseListener.onInfoWindowClose(marker);
                }
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /** A person's finger drags the map until this point is at its centre (not part of the real API). */
    public void performDrag(LatLng point) {
        changeCamera(CameraUpdateFactory.newLatLng(point), OnCameraMoveStartedListener.REASON_GESTURE);
    }

    /** A tap on this marker (not part of the real API): the listener decides, else its info window opens. */
    public void performMarkerClick(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        // The default here only opens the info window and drops the adapter's views; the real map
        // also moves the camera to centre the marker.
        if (infoWindowAdapter != null) {
            if (infoWindowAdapter.getInfoWindow(marker) == null) {
                infoWindowAdapter.getInfoContents(marker);
            }
        }
        marker.showInfoWindow();
    }

    /** A tap on this marker's info window (not part of the real API). */
    public void performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    // ---- Web Mercator, in pixels of a world TILE_SIZE * 2^zoom wide

    static double[] toWorld(LatLng latLng, float zoom) {
        double scale = TILE_SIZE * Math.pow(2, zoom);
        double x = (latLng.longitude + 180.0) / 360.0 * scale;
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        sin = Math.min(Math.max(sin, -0.9999), 0.9999);
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
        return new double[] {x, y};
    }

    static LatLng fromWorld(double x, double y, float zoom) {
        double scale = TILE_SIZE * Math.pow(2, zoom);
        double lng = x / scale * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * y / scale;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    static float zoomToFit(LatLngBounds bounds, int width, int height) {
        double[] sw = toWorld(bounds.southwest, 0);
        double[] ne = toWorld(bounds.northeast, 0);
        double spanX = ne[0] - sw[0];
        if (spanX < 0) {
            spanX += TILE_SIZE;
        }
        double spanY = Math.abs(sw[1] - ne[1]);
        double zoomX = spanX > 0 ? Math.log(Math.max(1, width) / spanX) / Math.log(2) : 21.0;
        double zoomY = spanY > 0 ? Math.log(Math.max(1, height) / spanY) / Math.log(2) : 21.0;
        return (float) Math.max(2.0, Math.min(21.0, Math.min(zoomX, zoomY)));
    }

    // ---- callback types

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
