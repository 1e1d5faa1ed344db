package via.rider.model;

import com.google.android.gms.maps.model.LatLng;
import java.util.List;
import via.rider.controllers.routetask.ServiceAreaController;

/**
 * The service area outlines to draw: the borders, the holes cut out of them and the state of the area.
 */
public class AreaResult {

    private final List<List<LatLng>> borders;
    private final List<List<LatLng>> holes;
    private final ServiceAreaController.AreaState areaState;

    public AreaResult(List<List<LatLng>> borders, List<List<LatLng>> holes, ServiceAreaController.AreaState areaState) {
        this.borders = borders;
        this.holes = holes;
        this.areaState = areaState;
    }

    public List<List<LatLng>> getBorders() {
        return borders;
    }

    public List<List<LatLng>> getHoles() {
        return holes;
    }

    public ServiceAreaController.AreaState getAreaState() {
        return areaState;
    }
}
