package via.rider.activities.pp.walking;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * The rider's walking routes on the map: from where the rider is to the pickup, and from the
 * dropoff to the destination; empty until one was fetched.
 */
public class WalkingRouteData {

    private final MutableLiveData<List<LatLng>> pickupRoute = new MutableLiveData<>();
    private final MutableLiveData<List<LatLng>> dropoffRoute = new MutableLiveData<>();

    public LiveData<List<LatLng>> getPickupRoute() {
        return pickupRoute;
    }

    public LiveData<List<LatLng>> getDropoffRoute() {
        return dropoffRoute;
    }

    void setPickupRoute(List<LatLng> route) {
        pickupRoute.postValue(route);
    }

    void setDropoffRoute(List<LatLng> route) {
        dropoffRoute.postValue(route);
    }
}
