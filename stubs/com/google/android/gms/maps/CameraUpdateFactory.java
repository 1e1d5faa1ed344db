/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, w, h) -> position);
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, w, h) -> CameraPosition.builder(current).target(latLng).build());
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, w, h) -> CameraPosition.builder(current).target(latLng).zoom(zoom).build());
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((current, w, h) -> CameraPosition.builder(current).zoom(zoom).build());
    }

    public static CameraUpdate zoomBy(final float amount) {
        // The zoom is not clamped, so it can pass the map's minimum and maximum zoom levels, which
        // the real map clamps to.
        return new CameraUpdate((current, w, h) -> CameraPosition.builder(current).zoom(current.zoom + amount).build());
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate((current, w, h) -> {
            double[] center = GoogleMap.toWorld(current.target, current.zoom);
            return CameraPosition.builder(current)
                    .target(GoogleMap.fromWorld(center[0] + xPixel, center[1] + yPixel, current.zoom)).build();
        });
    }

    /** The bounds in the middle of the view, at the highest zoom that shows them with the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        // Works before layout by using the screen's size; the real update throws
        // IllegalStateException when applied before the map view is laid out.
        return new CameraUpdate((current, w, h) -> {
            return CameraPosition.builder(current).target(bounds.getCenter())
                    .zoom(GoogleMap.zoomToFit(bounds, w - 2 * padding, h - 2 * padding)).build();
        });
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate((current, w, h) -> CameraPosition.builder(current).target(bounds.getCenter())
                .zoom(GoogleMap.zoomToFit(bounds, width - 2 * padding, height - 2 * padding)).build());
    }
}
