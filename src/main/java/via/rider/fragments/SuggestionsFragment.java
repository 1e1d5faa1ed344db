package via.rider.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import via.rider.controllers.ProposalController;
import via.rider.controllers.routetask.GoogleMapController;
import via.rider.frontend.booking.ride.RideSupplier;

/**
 * The map fragment of the map screen. The user's touches reach the map only while the fragment is
 * enabled and interaction is on; the map controller is kept for the search on the map, which can
 * be turned off or hidden.
 */
public class SuggestionsFragment extends SupportMapFragment {

    /**
     * Implemented by the screen that hosts the map fragment.
     */
    public interface FragmentListener {
        void onBookingResumed(boolean createRide);

        void refreshMapListeners();

        void resetMapPadding();

        void showSimpleProgress(boolean visible);
    }

    private boolean enabled = true;
    private boolean interactionEnabled = true;
    private boolean searchEnabled = true;
    private boolean searchVisible = true;
    @Nullable
    private GoogleMapController mapController;

    public static SuggestionsFragment newInstance() {
        return new SuggestionsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View map = super.onCreateView(inflater, container, savedInstanceState);
        // Touches are taken before the map sees them while the map is locked.
        FrameLayout wrapper = new FrameLayout(inflater.getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return !isMapTouchable() || super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return !isMapTouchable() || super.onTouchEvent(event);
            }
        };
        wrapper.addView(map);
        return wrapper;
    }

    private boolean isMapTouchable() {
        return enabled && interactionEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setInteractionEnabled(boolean interactionEnabled) {
        this.interactionEnabled = interactionEnabled;
    }

    public void setMapController(@Nullable GoogleMapController mapController) {
        this.mapController = mapController;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public void setSearchVisible(boolean searchVisible) {
        this.searchVisible = searchVisible;
    }

    /** The map's centre pin (where the rider is choosing a location), or null before the map is set. */
    @Nullable
    public Marker getLocationMarker() {
        return mapController != null ? mapController.getPinMarker() : null;
    }

    /** The pickup (origin) marker, or null. */
    @Nullable
    public Marker getOriginMarker() {
        return mapController != null ? mapController.getPickupMarker() : null;
    }

    /** A location is supported when it lies inside the service area. */
    public boolean isLocationSupported(LatLng latLng) {
        return mapController != null && mapController.isInServiceArea(latLng);
    }

    public void pauseMap() {
        if (mapController != null) {
            mapController.onPause();
        }
    }

    public void clearMap() {
        if (mapController != null) {
            mapController.clearMap();
        }
    }

    @Nullable
    public LatLng getCurrentLatLng() {
        return mapController != null ? mapController.getCurrentLatLng() : null;
    }

    /**
     * Fits the camera to the proposals' route, from the pickup to the dropoff marker, with the
     * padding's top and bottom kept free for the screen's bars. Nothing moves while the proposal
     * card is hidden or either end is missing; the pickup falls back to the proposals' own.
     */
    public void showProposalsRoute(boolean animate, RideSupplier rideSupplier, ProposalController.State state,
                                   ProposalController proposalController, Rect padding) {
        GoogleMap map = mapController != null ? mapController.getMap() : null;
        if (map == null || state == ProposalController.State.HIDDEN) {
            return;
        }
        LatLng pickup = mapController.getPickupMarker() != null ? mapController.getPickupMarker().getPosition()
                : proposalController != null ? proposalController.getPickupLatLng() : null;
        LatLng dropoff = mapController.getDropoffMarker() != null ? mapController.getDropoffMarker().getPosition() : null;
        if (pickup == null || dropoff == null) {
            return;
        }
        if (padding != null) {
            mapController.setMapPadding(padding.top, padding.bottom);
        }
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(
                LatLngBounds.builder().include(pickup).include(dropoff).build(), 0);
        if (animate) {
            map.animateCamera(update);
        } else {
            map.moveCamera(update);
        }
    }

    /** The part of the map on screen, or null before the map is set. */
    @Nullable
    public VisibleRegion getVisibleRegion() {
        return mapController != null && mapController.getMap() != null
                ? mapController.getMap().getProjection().getVisibleRegion() : null;
    }

    public void moveCameraTo(LatLng latLng) {
        if (mapController != null) {
            mapController.moveCamera(latLng);
        }
    }
}
