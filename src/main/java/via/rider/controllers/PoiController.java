package via.rider.controllers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.maps.model.LatLng;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.response.PoiListResponse;
import via.rider.model.AddressItem;
import via.rider.repository.entities.PoiEntity;

/**
 * Gives the address search the points of interest of the rider's city: as entities, as address
 * items to list among the suggestions, and the one standing at a picked location. It tells its
 * listener when a new POI list came in, for as long as its screen lives.
 */
public class PoiController {

    public interface OnChangeListener {
        void onChange(List<PoiEntity> poiEntities);
    }

    private OnChangeListener onChangeListener;

    public PoiController(FragmentActivity activity) {
        ViaRiderApplication.getInstance().getEventBus().register(this);
        activity.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                ViaRiderApplication.getInstance().getEventBus().unregister(PoiController.this);
            }
        });
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    @NonNull
    public List<PoiEntity> getPoiEntities() {
        List<PoiEntity> poiEntities = ViaRiderApplication.getInstance().getRepositories().getPoiRepository().getMapPoiList();
        return poiEntities != null ? poiEntities : new ArrayList<>();
    }

    /**
     * A POI is listed like any address; it is no favorite (MIN_VALUE) and belongs to no booking
     * step.
     */
    public AddressItem toAddressItem(PoiEntity poiEntity) {
        LatLng latLng = poiEntity.getLatLng();
        String description = poiEntity.getDescription();
        return new AddressItem(description, description, description, new GeoPoint(latLng.latitude, latLng.longitude),
                Integer.MIN_VALUE, 0);
    }

    /**
     * The address item of the POI standing exactly at the location, or null.
     */
    @Nullable
    public AddressItem getAddressItem(LatLng latLng) {
        for (PoiEntity poiEntity : getPoiEntities()) {
            if (poiEntity.getLatLng() != null && poiEntity.getLatLng().equals(latLng)) {
                return toAddressItem(poiEntity);
            }
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPoiListLoaded(PoiListResponse response) {
        if (onChangeListener != null) {
            onChangeListener.onChange(getPoiEntities());
        }
    }
}
