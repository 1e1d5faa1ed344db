package via.rider.model;

import com.google.android.gms.maps.model.LatLng;
import java.util.List;

/**
 * A part of a route drawn on the map.
 */
public class PathSegment {

    private final List<LatLng> points;

    public PathSegment(List<LatLng> points) {
        this.points = points;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
