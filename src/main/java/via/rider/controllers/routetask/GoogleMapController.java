package via.rider.controllers.routetask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import tcl.lyon.R;
import via.rider.ViaRiderApplication;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.AnimationCallback;
import via.rider.callbacks.ResultCallback;
import via.rider.callbacks.map.MapListener;
import via.rider.components.CurrentLocationButton;
import via.rider.components.InRideLocationButton;
import via.rider.controllers.BookingController2;
import via.rider.controllers.RideController;
import via.rider.eventbus.event.ResetPickupCameraChangeEvent;
import via.rider.frontend.booking.area.PaymentMethodMap;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.AddressType;

/**
 * Drives the map of the map screens: the pin that picks an address, the pickup, dropoff and
 * vehicle markers, the camera and its padding, the rider's location, and the service areas
 * (through its ServiceAreaController).
 */
public class GoogleMapController extends via.rider.controllers.map.GoogleMapController {

    private static final ViaLogger logger = ViaLogger.getLogger(GoogleMapController.class);

    private static final float DEFAULT_ZOOM = 15f;
    private static final int BOUNDS_PADDING = 100;
    /* A location fix counts as a move once it is this many meters from the last one */
    private static final float LOCATION_CHANGE_METERS = 10f;

    private final MapListener mapListener;
    private final ServiceAreaController serviceAreaController;
    private AddressLookup addressLookup;
    private CurrentLocationButton currentLocationButton;
    private InRideLocationButton inRideLocationButton;

    private Marker pinMarker;
    private Marker pickupMarker;
    private Marker dropoffMarker;
    private Marker vanMarker;
    private Marker autocompleteMarker;
    private Marker inRideLocationMarker;

    private ServiceAreaResponse serviceAreaResponse;
    private CameraPosition lastCameraPosition;
    private LatLng startLocation;
    private Location lastLocation;
    private AddressType selectedAddressType = AddressType.PICKUP;
    private int pinIconRes = R.drawable.pickup_marker;
    private boolean locationChanged;
    private boolean enabled;
    private boolean interactive = true;
    private boolean mapLoaded;
    private boolean rideActive;
    private boolean markersVisible = true;
    private boolean resolveAddress = true;
    /* The rider dragged the map and its place is still to be looked up when the camera comes to rest */
    private boolean dragged;

    public GoogleMapController(Activity activity, GoogleMap map, MapListener mapListener) {
        super(activity, map);
        this.mapListener = mapListener;
        this.serviceAreaController = new ServiceAreaController(activity, map);
        ViaRiderApplication.getInstance().getEventBus().register(this);
        listenToCamera();
    }

    /**
     * The map tells the screen each time its camera comes to rest, moved by the rider or the app.
     */
    private void listenToCamera() {
        if (map != null) {
            // a place the rider drags the map to is looked up, whatever address the pin kept
            map.setOnCameraMoveStartedListener(reason -> {
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    resolveAddress = dragged = true;
                }
            });
            map.setOnCameraIdleListener(() -> {
                if (mapListener != null) {
                    mapListener.onCameraMoved2(map.getCameraPosition());
                }
                // once looked up, the place keeps its name when the app moves the camera (framing the trip)
                if (dragged) {
                    resolveAddress = dragged = false;
                }
            });
        }
    }

    /* ---------- map ---------- */

    @Override
    public void setMap(GoogleMap map) {
        boolean otherMap = map != this.map;
        super.setMap(map);
        serviceAreaController.setMap(map);
        // Markers belong to the map they were added to: the same map set again keeps them.
        if (otherMap) {
            pinMarker = pickupMarker = dropoffMarker = vanMarker = autocompleteMarker = inRideLocationMarker = null;
        }
        applyPadding();
        listenToCamera();
    }

    public void setGoogleMap(GoogleMap map) {
        setMap(map);
    }

    public void onMapLoaded() {
        mapLoaded = true;
        refreshPins();
        if (mapListener != null) {
            mapListener.onMapReady2();
        }
    }

    public boolean isReady() {
        return map != null && mapLoaded;
    }

    /**
     * Addresses are looked up in the service areas, so they are needed first.
     */
    public boolean isReadyForAddress() {
        return isReady() && !needsServiceBounds();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        applyGestures();
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        applyGestures();
    }

    private void applyGestures() {
        if (map != null) {
            map.getUiSettings().setAllGesturesEnabled(enabled && interactive);
        }
    }

    public void setPadding(float top, float bottom) {
        setMapPadding((int) top, (int) bottom);
    }

    public void setHorizontalOffset(int offset) {
        paddingHorizontal = offset;
        applyPadding();
    }

    public void resetMapPadding() {
        paddingHorizontal = 0;
        setMapPadding(0, 0);
    }

    public void updateCameraPadding() {
        applyPadding();
    }

    @SuppressLint("MissingPermission")
    public void setMyLocationEnabled(boolean enabled) {
        if (map != null) {
            map.setMyLocationEnabled(enabled);
        }
    }

    public void clearMap() {
        if (map != null) {
            map.clear();
        }
        pinMarker = pickupMarker = dropoffMarker = vanMarker = autocompleteMarker = inRideLocationMarker = null;
    }

    public void reset() {
        clearMarkers();
        clearRoute();
        serviceAreaController.refreshPolygons();
        selectedAddressType = AddressType.PICKUP;
        rideActive = false;
        refreshPins();
    }

    public void stop() {
        if (map != null) {
            lastCameraPosition = map.getCameraPosition();
        }
        locationChanged = false;
    }

    public void onPause() {
        stop();
    }

    public void release() {
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        clearMarkers();
    }

    public void updateMapView() {
        if (map != null && map.getCameraPosition() != null) {
            serviceAreaController.onCameraChanged(map.getCameraPosition());
        }
        refreshPins();
    }

    public void redraw() {
        updateMapView();
    }

    /**
     * Shows the location buttons when there is a location to go back to.
     */
    public void updateView() {
        int visibility = isUserLocationAvailable() ? View.VISIBLE : View.GONE;
        if (currentLocationButton != null) {
            currentLocationButton.setVisibility(rideActive ? View.GONE : visibility);
        }
        if (inRideLocationButton != null) {
            inRideLocationButton.setVisibility(rideActive ? visibility : View.GONE);
        }
    }

    /* ---------- camera ---------- */

    public CameraPosition getCameraPosition() {
        return map != null ? map.getCameraPosition() : null;
    }

    public CameraPosition getLastCameraPosition() {
        return lastCameraPosition;
    }

    public void restoreCameraPosition(@Nullable CameraPosition position) {
        if (map != null && position != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    /**
     * The camera moved: the pin follows it and the service areas are dimmed for the new view.
     */
    public void applyCameraPosition(CameraPosition position) {
        if (position == null) {
            return;
        }
        lastCameraPosition = position;
        serviceAreaController.onCameraChanged(position);
        if (pinMarker != null) {
            pinMarker.setPosition(position.target);
        }
    }

    public LatLng getMapCenter() {
        return map != null && map.getCameraPosition() != null ? map.getCameraPosition().target : null;
    }

    public void moveCamera(LatLng latLng) {
        if (map != null && latLng != null) {
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    public void setZoom(double zoom) {
        if (map != null) {
            map.moveCamera(CameraUpdateFactory.zoomTo((float) zoom));
        }
    }

    public void fitBounds(LatLng first, LatLng second) {
        if (map == null || first == null || second == null) {
            return;
        }
        LatLngBounds bounds = LatLngBounds.builder().include(first).include(second).build();
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, BOUNDS_PADDING));
    }

    /**
     * Centres the camera on the origin, clear of the top padding and of the views at the bottom
     * (the proposal card among them while it shows).
     */
    public void zoomToPickup(LatLng origin, int mapPadding, int bottomInset, @Nullable BookingController2 proposalController) {
        if (map == null || origin == null) {
            return;
        }
        boolean proposalShown = proposalController != null && proposalController.isShown();
        setMapPadding(mapPadding, proposalShown ? bottomInset + mapPadding : bottomInset);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(origin, DEFAULT_ZOOM));
    }

    /**
     * Fits the camera to the route's points and, while a proposal card shows, to its origin and
     * destination; helping the rider also brings in the rider's own location.
     */
    public void zoomToRoute(boolean isHelpUserAllowed, int mapPadding, int bottomInset,
                            @Nullable BookingController2 proposalController, @Nullable List<LatLng> targets) {
        if (map == null) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        int count = 0;
        if (targets != null) {
            for (LatLng target : targets) {
                if (target != null) {
                    builder.include(target);
                    count++;
                }
            }
        }
        if (proposalController != null && proposalController.isShown()) {
            for (LatLng point : new LatLng[]{proposalController.getOrigin(), proposalController.getDestination()}) {
                if (point != null) {
                    builder.include(point);
                    count++;
                }
            }
        }
        if (isHelpUserAllowed && lastLocation != null) {
            builder.include(toLatLng(lastLocation));
            count++;
        }
        if (count == 0) {
            return;
        }
        setMapPadding(mapPadding, bottomInset);
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), mapPadding + BOUNDS_PADDING));
    }

    public void onCameraScrolled(float scrollX, float scrollY) {
        if (map != null && interactive) {
            map.moveCamera(CameraUpdateFactory.scrollBy(scrollX, scrollY));
        }
    }

    /**
     * Moves the camera to a location whose address is known (the pin then keeps that address) or
     * still to be looked up (null address).
     */
    public void setLocationWithAddress(LatLng location, @Nullable String address, boolean shouldZoom, int iconId,
                                       @Nullable AnimationCallback animationCallback) {
        resolveAddress = address == null;
        if (iconId != 0) {
            pinIconRes = iconId;
            if (pinMarker != null) {
                pinMarker.setIcon(BitmapDescriptorFactory.fromResource(iconId));
            }
        }
        if (map != null && location != null) {
            float zoom = map.getCameraPosition() != null ? map.getCameraPosition().zoom : 0f;
            if (shouldZoom && zoom < DEFAULT_ZOOM) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, DEFAULT_ZOOM));
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLng(location));
            }
            applyCameraPosition(map.getCameraPosition());
        }
        if (pinMarker != null && address != null) {
            pinMarker.setTitle(address);
        }
        if (animationCallback != null) {
            animationCallback.onFinished();
        }
    }

    public boolean shouldResolveAddress() {
        return resolveAddress;
    }

    /* ---------- location ---------- */

    public void setStartLocation(LatLng startLocation) {
        boolean first = this.startLocation == null;
        this.startLocation = startLocation;
        if (first && startLocation != null && map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(startLocation, DEFAULT_ZOOM));
        }
    }

    public void onLocationUpdated(Location location) {
        if (location == null) {
            return;
        }
        locationChanged = lastLocation == null || lastLocation.distanceTo(location) > LOCATION_CHANGE_METERS;
        lastLocation = location;
        if (inRideLocationMarker != null) {
            inRideLocationMarker.setPosition(toLatLng(location));
        }
        updateView();
    }

    public boolean hasLocationChanged() {
        return locationChanged;
    }

    public boolean isUserLocationAvailable() {
        return lastLocation != null;
    }

    /**
     * The rider's location when known, otherwise where the map started, otherwise the camera.
     */
    @Override
    public LatLng getCurrentLatLng() {
        if (lastLocation != null) {
            return toLatLng(lastLocation);
        }
        return startLocation != null ? startLocation : super.getCurrentLatLng();
    }

    public void setCurrentLocationButton(CurrentLocationButton button) {
        this.currentLocationButton = button;
        if (button != null) {
            button.setOnClickListener(v -> moveCamera(getCurrentLatLng()));
        }
        updateView();
    }

    public void setInRideLocationButton(InRideLocationButton button) {
        this.inRideLocationButton = button;
        if (button != null) {
            button.setOnClickListener(v -> moveCamera(getCurrentLatLng()));
        }
        updateView();
    }

    /**
     * Shows the rider's location and the points of the ride part under way.
     */
    @Subscribe
    public void onZoomToLocation(RideController.ZoomToLocationEvent event) {
        LatLng current = getCurrentLatLng();
        if (map == null || current == null) {
            return;
        }
        if (event.getPoints().isEmpty()) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(current, DEFAULT_ZOOM));
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder().include(current);
        for (LatLng point : event.getPoints()) {
            builder.include(point);
        }
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), BOUNDS_PADDING));
    }

    public void setAddressLookup(AddressLookup addressLookup) {
        this.addressLookup = addressLookup;
    }

    private static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /* ---------- service areas ---------- */

    @Subscribe
    public void onServiceAreaLoaded(ServiceAreaResponse response) {
        serviceAreaResponse = response;
        if (map != null) {
            serviceAreaController.applyServiceAreaData(response);
        }
    }

    /**
     * Draws the service areas last loaded; with animate, the camera moves to the area at the
     * given position in the list.
     */
    public void loadServiceAreas(boolean animate, int position, @Nullable AnimationCallback callback) {
        if (serviceAreaResponse != null && map != null) {
            serviceAreaController.applyServiceAreaData(serviceAreaResponse);
            List<PaymentMethodMap> areas = serviceAreaController.getPolygonsSnapshot();
            if (animate && areas != null && position >= 0 && position < areas.size()) {
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (LatLng point : areas.get(position).getGoogleTypLatLngList()) {
                    builder.include(point);
                }
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), BOUNDS_PADDING));
            }
        }
        if (callback != null) {
            callback.onFinished();
        }
    }

    public boolean needsServiceBounds() {
        return serviceAreaController.isPolygonMapEmpty();
    }

    public List<PaymentMethodMap> getServiceBounds() {
        return serviceAreaController.getPolygonsSnapshot();
    }

    /**
     * The service areas' polygons, each with its area.
     */
    public List<PaymentMethodMap> getPolygons() {
        return getServiceBounds();
    }

    public boolean isInServiceArea(LatLng latLng) {
        return serviceAreaController.isInServiceArea(latLng);
    }

    public void setAreaState(ServiceAreaController.AreaState areaState) {
        serviceAreaController.setAreaState(areaState);
    }

    public void checkServiceArea(LatLng location, ResultCallback callback, RideSupplier supplier, RideSupplier... others) {
        serviceAreaController.checkLocationAsync(location, callback, supplier, others);
    }

    /**
     * The polygon at the location; with exactMatch a manually whitelisted polygon wins.
     */
    @Nullable
    public PaymentMethodMap findAddress(LatLng latLng, boolean exactMatch) {
        return serviceAreaController.findPolygonAt(latLng, exactMatch);
    }

    @Nullable
    public PaymentMethodMap findNearestAddress(LatLng latLng, boolean exactMatch) {
        return serviceAreaController.findServiceAreaAt(latLng, exactMatch);
    }

    /* ---------- markers ---------- */

    public void setSelectedAddressType(AddressType addressType) {
        this.selectedAddressType = addressType;
    }

    public void setMarkersVisible(boolean visible) {
        this.markersVisible = visible;
        for (Marker marker : new Marker[]{pickupMarker, dropoffMarker, vanMarker}) {
            if (marker != null) {
                marker.setVisible(visible);
            }
        }
        refreshPins();
    }

    /**
     * The pin stands at the camera target while an address is picked: the pickup pin first, then
     * the dropoff pin. It is hidden, not dropped, while a ride is on, so the map centre can still
     * be read from it.
     */
    public void refreshPins() {
        if (map == null) {
            return;
        }
        LatLng center = getMapCenter();
        boolean visible = markersVisible && !rideActive && center != null;
        if (pinMarker == null && center != null) {
            pinMarker = map.addMarker(new MarkerOptions().position(center).anchor(0.5f, 1f).visible(visible)
                    .icon(AddressType.DROPOFF.equals(selectedAddressType)
                            ? BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)
                            : BitmapDescriptorFactory.fromResource(pinIconRes)));
        } else if (pinMarker != null) {
            if (center != null) {
                pinMarker.setPosition(center);
            }
            pinMarker.setIcon(AddressType.DROPOFF.equals(selectedAddressType)
                    ? BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)
                    : BitmapDescriptorFactory.fromResource(pinIconRes));
            pinMarker.setVisible(visible);
        }
    }

    /**
     * Pickup is set: a pickup marker stays where the pin was and the pin goes on to the dropoff.
     */
    public void showPickupMarker(boolean updateAddress, AddressLookup addressLookup) {
        this.addressLookup = addressLookup;
        resolveAddress = updateAddress;
        LatLng position = pinMarker != null ? pinMarker.getPosition() : getMapCenter();
        placePickupMarker(position);
        // the pickup is placed at once (no animation here): the map screen moves on to the dropoff
        ViaRiderApplication.getInstance().getEventBus().post(new ResetPickupCameraChangeEvent(
                ResetPickupCameraChangeEvent.Type.SET_PICKUP_ANIMATION_FINISHED, position, false));
    }

    public void showPickupMarker(LatLng position, RideSupplier rideSupplier, boolean duringRide) {
        logger.debug("showPickupMarker " + position + " supplier " + rideSupplier);
        placePickupMarker(position);
        if (duringRide && pinMarker != null) {
            pinMarker.setVisible(false);
        }
    }

    private void placePickupMarker(LatLng position) {
        if (map == null || position == null) {
            return;
        }
        if (pickupMarker == null) {
            pickupMarker = map.addMarker(new MarkerOptions().position(position).anchor(0.5f, 1f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_origin)).visible(markersVisible));
        } else {
            pickupMarker.setPosition(position);
            pickupMarker.setVisible(markersVisible);
        }
    }

    public void setDropoffPosition(LatLng position) {
        if (map == null || position == null) {
            return;
        }
        if (dropoffMarker == null) {
            dropoffMarker = map.addMarker(new MarkerOptions().position(position).anchor(0.5f, 1f)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).visible(markersVisible));
        } else {
            dropoffMarker.setPosition(position);
        }
    }

    public boolean hasDropoffMarker() {
        return dropoffMarker != null;
    }

    public void resetDropoffMarker() {
        if (dropoffMarker != null) {
            dropoffMarker.remove();
            dropoffMarker = null;
        }
    }

    public void clearMarkers() {
        for (Marker marker : new Marker[]{pickupMarker, dropoffMarker, vanMarker, autocompleteMarker}) {
            if (marker != null) {
                marker.remove();
            }
        }
        pickupMarker = dropoffMarker = vanMarker = autocompleteMarker = null;
    }

    /**
     * The route is drawn with the pickup, dropoff and vehicle markers: clearing it leaves only the
     * pin.
     */
    public void clearRoute() {
        if (vanMarker != null) {
            vanMarker.remove();
            vanMarker = null;
        }
        resetDropoffMarker();
    }

    public Marker getPinMarker() {
        return pinMarker;
    }

    /**
     * The marker that stands where the rider is choosing an address: the pin.
     */
    public Marker getSelectionMarker() {
        return getPinMarker();
    }

    public Marker getPickupMarker() {
        return pickupMarker;
    }

    public Marker getDropoffMarker() {
        return dropoffMarker;
    }

    /**
     * The driver's vehicle at this position: its marker is added, or moved there.
     */
    public void showVanMarker(LatLng position) {
        if (vanMarker != null) {
            vanMarker.setPosition(position);
            vanMarker.setVisible(markersVisible);
        } else if (map != null) {
            vanMarker = map.addMarker(new MarkerOptions().position(position));
        }
    }

    public Marker getVanMarker() {
        return vanMarker;
    }

    public Marker getAutocompleteMarker() {
        return autocompleteMarker;
    }

    public Marker getInRideLocationMarker() {
        return inRideLocationMarker;
    }

    /* The default pin and the app's pickup pin have the same size */
    private Drawable markerDrawable() {
        return ResourcesCompat.getDrawable(activity.getResources(), R.drawable.pickup_marker, null);
    }

    public int getDropoffMarkerHeight() {
        return markerDrawable().getIntrinsicHeight();
    }

    public int getDropoffMarkerWidth() {
        return markerDrawable().getIntrinsicWidth();
    }

    public int getVanMarkerHeight() {
        return markerDrawable().getIntrinsicHeight();
    }

    public int getVanMarkerWidth() {
        return markerDrawable().getIntrinsicWidth();
    }

    /* ---------- ride ---------- */

    /**
     * A ride is on: the pin gives way to the ride's markers and the in-ride location marker.
     */
    public void onRideActive() {
        rideActive = true;
        if (pinMarker != null) {
            pinMarker.setVisible(false);
        }
        if (inRideLocationMarker == null && map != null && lastLocation != null) {
            inRideLocationMarker = map.addMarker(new MarkerOptions().position(toLatLng(lastLocation))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
        }
        updateView();
    }

    public void onNoActiveRide() {
        resetRideMode();
    }

    public void resetRideMode() {
        rideActive = false;
        if (vanMarker != null) {
            vanMarker.remove();
            vanMarker = null;
        }
        if (inRideLocationMarker != null) {
            inRideLocationMarker.remove();
            inRideLocationMarker = null;
        }
        refreshPins();
        updateView();
    }

    /**
     * Without heartbeats the vehicle's place is unknown, so its marker is hidden.
     */
    public void onHeartbeatError(APIError error) {
        logger.warning("heartbeat error: " + error);
        if (vanMarker != null) {
            vanMarker.setVisible(false);
        }
    }
}
