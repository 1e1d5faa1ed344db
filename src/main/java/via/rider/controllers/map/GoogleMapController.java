package via.rider.controllers.map;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;

import via.rider.controllers.routetask.BaseMapController;

/**
 * Map controller that keeps the map's padding: the top and bottom space the screen's bars cover,
 * so the camera centres on the part of the map the rider sees.
 */
public class GoogleMapController extends BaseMapController {

    protected int paddingTop;
    protected int paddingBottom;
    protected int paddingHorizontal;

    public GoogleMapController(Activity activity, GoogleMap map) {
        super(activity, map);
    }

    public void setMapPadding(int top, int bottom) {
        paddingTop = top;
        paddingBottom = bottom;
        applyPadding();
    }

    protected void applyPadding() {
        if (map != null) {
            map.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);
        }
    }
}
