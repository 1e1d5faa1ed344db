/*
 * Callback for drawing a path: start, each added Polyline and PathSegment, clearing, and end.
 */
package via.rider.callbacks.map;

import com.google.android.gms.maps.model.Polyline;

import via.rider.model.PathSegment;

public interface  PolylineListener{
    void onStart();
    void onPolylineAdded(Polyline polyline);
    void onSegment(PathSegment segment);
    void onClear();

    void onEnd();
}
