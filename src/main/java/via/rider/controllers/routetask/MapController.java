/*
 * Keeps the booking screen's markers, route and camera on one Google map. A selection pin is added
 * on the first move to a location and then reused, and its icon follows the active address type.
 * Pickup, destination, origin, vehicle and passenger markers each live in one field, so they can
 * be replaced and removed one at a time, while proposal, station and ETA markers live in lists
 * that are cleared together. Moves made through moveCameraTo or moveToLocation notify the
 * registered address lookups. Points of interest and stations count as the same place as a point
 * when they lie within twenty meters of it.
 */
package via.rider.controllers.routetask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.MapComponent;
import via.rider.controllers.DropoffController;
import via.rider.controllers.PickupDropoffController;
import via.rider.controllers.ProposalSelectionController;
import via.rider.dialog.PoiSelectionDialog;
import via.rider.eventbus.event.UpdateMarkersStateEvent;
import via.rider.frontend.booking.map.ManualSelectionZone;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.AddressData;
import via.rider.model.AddressType;
import via.rider.model.LocationSelectionState;
import via.rider.repository.entities.PoiEntity;

/**
 * The map of the booking screen: the pin that picks the pickup or the dropoff, the markers of the
 * trip (pickup, destination, origin, vehicle, passengers), the route and walking path, the points
 * of interest, the camera and its gestures, and the controllers the map reports to.
 */
public class MapController extends BaseMapController {

    private static final ViaLogger logger = ViaLogger.getLogger(MapController.class);

    /**
     * Used when moveToLocation is given a zoom level of 0 or less, and by resetCamera.
     */
    private static final float DEFAULT_ZOOM = 15f;
    /* A point within this many meters of another is the same place */
    private static final float SAME_PLACE_METERS = 20f;

    /**
     * Whether the rider must walk from a point to the destination: not when it is the
     * destination.
     */
    public class WalkingRouteHelper {
        /**
         * False when the point is null or no destination marker exists. For example, a point 15 m
         * from the destination is the same place and gives false, while one 25 m away gives true.
         */
        public boolean needsWalkingRoute(@Nullable LatLng point) {
            return point != null && destinationMarker != null && !isSamePlace(point, destinationMarker.getPosition());
        }
    }

    @Nullable
    private final SupportMapFragment mapFragment;
    /**
     * Address lookups told of programmatic camera moves. addCameraListener keeps them free of
     * duplicates.
     */
    private final List<AddressLookup> cameraListeners = new ArrayList<>();
    private final WalkingRouteHelper walkingRouteHelper = new WalkingRouteHelper();

    /**
     * Added by placePin on the first move and then moved and re-iconed in place. Only resetMarkers
     * removes it; hidePickupPin only hides it.
     */
    private Marker pinMarker;
    private Marker pickupMarker;
    private Marker destinationMarker;
    private Marker originMarker;
    private Marker vehicleMarker;
    private Marker passengersMarker;
    /**
     * The marker of a point of interest picked through selectPoi. placePin removes it, so only one
     * selection marker is shown at a time.
     */
    private Marker currentMarker;
    /**
     * These lists are emptied by removeAll, which also takes each marker off the map. Station
     * markers double as favourites in getFavoriteIndex.
     */
    private final List<Marker> proposalMarkers = new ArrayList<>();
    private final List<Marker> stationMarkers = new ArrayList<>();
    private final List<Marker> etaBubbles = new ArrayList<>();
    /**
     * getWalkingPath reports only the first of these.
     */
    private final List<Polyline> walkingPaths = new ArrayList<>();
    /**
     * At most one route line. showProposals replaces it, and any request error removes it.
     */
    private Polyline route;

    /**
     * Defaults until a bitmap is given to the matching setter; a null bitmap keeps the current
     * icon.
     */
    private BitmapDescriptor pickupIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
    private BitmapDescriptor dropoffIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
    private BitmapDescriptor originIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);

    /**
     * A value of DROPOFF gives the pin the dropoff icon; any other value gives it the pickup icon.
     */
    private AddressType activeAddressType = AddressType.PICKUP;
    private AddressType selectionType = AddressType.PICKUP;
    @Nullable
    private ManualSelectionZone manualSelectionZone;
    @Nullable
    private PriceBreakdownResponse pricingBreakdown;
    @Nullable
    private Object bottomSheetState;
    @Nullable
    private BoundsListener boundsListener;
    @Nullable
    private MapComponent.ComponentListener mapTouchListener;
    @Nullable
    private PickupDropoffController bottomButtonsController;
    @Nullable
    private DropoffController dropoffController;
    @Nullable
    private ProposalController proposalController;
    @Nullable
    private RouteTask.Listeners.RouteStartListener routeStartListener;
    @Nullable
    private RouteTaskCallbacks.LocationSupplier destinationSupplier;
    private int infoWindowOffset;
    private boolean pickupConfirmed;
    private boolean myLocationEnabled;

    public MapController(Activity activity, GoogleMap map, @Nullable SupportMapFragment mapFragment) {
        super(activity, map);
        this.mapFragment = mapFragment;
    }

    /* ---------- map and camera ---------- */

    public GoogleMap getGoogleMap() {
        return map;
    }

    @Nullable
    public SupportMapFragment getMapFragment() {
        return mapFragment;
    }

    @Nullable
    public View getMapView() {
        // Null when the controller was built without a fragment.
        return mapFragment != null ? mapFragment.getView() : null;
    }

    public boolean isMapReady() {
        // Only checks that a map is held; nothing here tracks whether it has finished loading.
        return map != null;
    }

    @Nullable
    public CameraPosition getCamera() {
        return map != null ? map.getCameraPosition() : null;
    }

    @Nullable
    public LatLng getCameraTarget() {
        return getCamera() != null ? getCamera().target : null;
    }

    public LatLng getCenter() {
        return getCameraTarget();
    }

    /**
     * The point the pin stands on.
     */
    public LatLng getCenterLocation() {
        // Before the first placePin there is no pin, so the camera target stands in for it.
        return pinMarker != null ? pinMarker.getPosition() : getCameraTarget();
    }

    public float getCurrentZoom() {
        return getCamera() != null ? getCamera().zoom : 0f;
    }

    public void centerOn(LatLng latLng) {
        if (map != null && latLng != null) {
            // Animated, and unlike moveCameraTo it does not notify the camera listeners.
            map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    public void moveCameraTo(LatLng latLng) {
        if (map != null && latLng != null) {
            // moveCamera is immediate, so the camera is already on the target when the listeners
            // run.
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            notifyCameraIdle();
        }
    }

    /**
     * Moves to a location, with zoom at the zoom level given (the default one for 0), and puts the
     * pin there with the address given; then runs the callback.
     */
    public void moveToLocation(LatLng latLng, String address, boolean zoom, int zoomLevel, @Nullable Runnable onMoved) {
        if (map != null && latLng != null) {
            // A zoom level of 0 falls back to 15, while 17 gives 17. With zoom false the current
            // zoom is kept.
            map.moveCamera(zoom ? CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel > 0 ? zoomLevel : DEFAULT_ZOOM) : CameraUpdateFactory.newLatLng(latLng));
            // Icon id 0 makes placePin choose the icon from the active address type.
            placePin(latLng, address, 0);
            notifyCameraIdle();
        }
        // Runs even when nothing moved because the map or the location was null.
        if (onMoved != null) {
            onMoved.run();
        }
    }

    /**
     * Back to the rider's pickup, or to where the camera started.
     */
    public void resetCamera() {
        // A placed pickup wins; otherwise the pin, or failing that the camera target, is
        // re-centred at the default zoom.
        LatLng target = pickupMarker != null ? pickupMarker.getPosition() : getCenterLocation();
        if (map != null && target != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, DEFAULT_ZOOM));
        }
    }

    public void zoomToRoute(LatLng origin, LatLng destination, int offset, @Nullable GoogleMap.CancelableCallback callback) {
        if (map == null || origin == null || destination == null) {
            return;
        }
        LatLngBounds bounds = LatLngBounds.builder().include(origin).include(destination).build();
        // The offset is the padding in pixels around the two points. The callback hears whether
        // the animation finished or was cancelled.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, offset), callback);
    }

    public void setPadding(int top, int bottom) {
        if (map != null) {
            // Left and right padding are always set to 0.
            map.setPadding(0, top, 0, bottom);
        }
    }

    public void enableGestures() {
        if (map != null) {
            map.getUiSettings().setAllGesturesEnabled(true);
        }
    }

    public void disableGestures() {
        if (map != null) {
            map.getUiSettings().setAllGesturesEnabled(false);
        }
    }

    public boolean isMyLocationEnabled() {
        return map != null && map.isMyLocationEnabled();
    }

    @Nullable
    public Point toScreenPoint(@Nullable Marker marker) {
        // Converts the marker's position to a pixel point on the map view. Returns null when the
        // map or the marker is missing.
        return map != null && marker != null ? map.getProjection().toScreenLocation(marker.getPosition()) : null;
    }

    public void setInfoWindowOffset(int infoWindowOffset) {
        this.infoWindowOffset = infoWindowOffset;
    }

    /**
     * The pin's info window is this high: the camera target sits that much below the pin tip.
     */
    public void setLocationState(int infoWindowHeight) {
        setInfoWindowOffset(infoWindowHeight);
    }

    public void hideInfoWindows() {
        // Walking paths and ETA bubbles are not part of allMarkers, so this leaves them alone.
        for (Marker marker : allMarkers()) {
            marker.hideInfoWindow();
        }
    }

    public void onActivityResumed() {
        // Re-applies the pin icon for the current address type.
        refreshMarkers();
    }

    /* ---------- listeners and partners ---------- */

    public void addCameraListener(AddressLookup listener) {
        if (!cameraListeners.contains(listener)) {
            cameraListeners.add(listener);
        }
    }

    public void removeCameraListener(AddressLookup listener) {
        // Removing a listener that is not registered does nothing.
        cameraListeners.remove(listener);
    }

    private void notifyCameraIdle() {
        // Iterating over a copy lets a listener remove itself during onCameraIdle without breaking
        // the loop.
        for (AddressLookup listener : new ArrayList<>(cameraListeners)) {
            listener.onCameraIdle();
        }
    }

    public void setBoundsListener(BoundsListener boundsListener) {
        this.boundsListener = boundsListener;
    }

    public void setMapTouchListener(MapComponent.ComponentListener listener) {
        this.mapTouchListener = listener;
    }

    public void setBottomButtonsController(PickupDropoffController controller) {
        this.bottomButtonsController = controller;
    }

    public void setDropoffController(DropoffController controller) {
        this.dropoffController = controller;
    }

    public void setProposalController(ProposalController controller) {
        this.proposalController = controller;
    }

    public void setRouteCallbacks(RouteTask.Listeners.RouteStartListener routeStartListener,
                                  RouteTaskCallbacks.LocationSupplier destinationSupplier) {
        this.routeStartListener = routeStartListener;
        this.destinationSupplier = destinationSupplier;
    }

    public void setBottomSheetState(@Nullable Object bottomSheetState) {
        this.bottomSheetState = bottomSheetState;
    }

    public void setPricingBreakdown(@Nullable PriceBreakdownResponse pricingBreakdown) {
        this.pricingBreakdown = pricingBreakdown;
    }

    /* ---------- pickup and dropoff ---------- */

    public void setActiveAddressType(AddressType addressType) {
        this.activeAddressType = addressType;
        // The pin's icon switches to the new type at once.
        refreshMarkers();
    }

    public void setSelectionType(AddressType selectionType) {
        this.selectionType = selectionType;
        // Picking a selection type also makes it the active type, so the pin icon follows.
        setActiveAddressType(selectionType);
    }

    @Nullable
    public Marker getPinMarker() {
        return pinMarker;
    }

    private void placePin(LatLng latLng, @Nullable String title, int iconId) {
        // remove returns null, so this line both drops the point-of-interest marker and clears the
        // field.
        currentMarker = remove(currentMarker);
        // An explicit icon id wins. Otherwise DROPOFF gives the dropoff icon and every other type
        // gives the pickup icon.
        BitmapDescriptor icon = iconId != 0 ? BitmapDescriptorFactory.fromResource(iconId)
                : AddressType.DROPOFF.equals(activeAddressType) ? dropoffIcon : pickupIcon;
        // The map is used here without a null check. moveToLocation, the only caller, first checks
        // that the map and the location are non-null.
        if (pinMarker == null) {
            pinMarker = map.addMarker(new MarkerOptions().position(latLng).icon(icon).title(title));
        } else {
            pinMarker.setPosition(latLng);
            pinMarker.setIcon(icon);
            pinMarker.setTitle(title);
            // Re-shows a pin that hidePickupPin had hidden.
            pinMarker.setVisible(true);
        }
    }

    public void hidePickupPin() {
        if (pinMarker != null) {
            // The pin is only hidden, so its position can still be read by getCenterLocation, but
            // isLocationValid turns false.
            pinMarker.setVisible(false);
        }
    }

    public void setPickupPosition(LatLng latLng) {
        if (map == null || latLng == null) {
            return;
        }
        if (pickupMarker == null) {
            pickupMarker = map.addMarker(new MarkerOptions().position(latLng).icon(pickupIcon));
        } else {
            pickupMarker.setPosition(latLng);
            // A pickup hidden earlier shows again once it is set anew.
            pickupMarker.setVisible(true);
        }
    }

    @Nullable
    public Marker getPickupMarker() {
        return pickupMarker;
    }

    @Nullable
    public LatLng getPickupLocation() {
        return pickupMarker != null ? pickupMarker.getPosition() : null;
    }

    public void setPickupConfirmed(boolean pickupConfirmed) {
        this.pickupConfirmed = pickupConfirmed;
    }

    public void resetPickupMarker() {
        pickupMarker = remove(pickupMarker);
        // A new pickup has to be confirmed again.
        pickupConfirmed = false;
    }

    public void setDestinationMarker(LatLng latLng) {
        if (map == null || latLng == null) {
            return;
        }
        if (destinationMarker == null) {
            destinationMarker = map.addMarker(new MarkerOptions().position(latLng).icon(dropoffIcon));
        } else {
            destinationMarker.setPosition(latLng);
            // Re-shows the marker if it had been hidden.
            destinationMarker.setVisible(true);
        }
    }

    @Nullable
    public Marker getDestinationMarker() {
        return destinationMarker;
    }

    public void setDropoff(LatLng latLng) {
        setDestinationMarker(latLng);
        // Moving through moveCameraTo notifies the camera listeners.
        moveCameraTo(latLng);
    }

    public void showDropoffMarker(LatLng latLng) {
        setDestinationMarker(latLng);
    }

    public void addDropoffMarker(LatLng latLng, String title, boolean zoom, int iconId, @Nullable Runnable onAdded) {
        setDestinationMarker(latLng);
        if (destinationMarker != null) {
            destinationMarker.setTitle(title);
            // An icon id of 0 keeps the current icon, the dropoff icon or the one set earlier.
            if (iconId != 0) {
                destinationMarker.setIcon(BitmapDescriptorFactory.fromResource(iconId));
            }
        }
        // With no pickup placed the camera stays put. Otherwise both points are framed with 100 px
        // of padding.
        if (zoom && getPickupLocation() != null) {
            zoomToRoute(getPickupLocation(), latLng, 100, null);
        }
        if (onAdded != null) {
            onAdded.run();
        }
    }

    /**
     * Gives the callback where the pin stands now and where the dropoff was picked.
     */
    public void resolveDropoffPosition(LatLng dropoff, BiConsumer<LatLng, LatLng> callback) {
        // The callback is called at once, on the calling thread.
        callback.accept(getCenterLocation(), dropoff);
    }

    @Nullable
    public LatLng getDropoffPosition() {
        return destinationMarker != null ? destinationMarker.getPosition() : null;
    }

    public void clearDropoff() {
        destinationMarker = remove(destinationMarker);
    }

    @Nullable
    public Marker getOriginMarker() {
        return originMarker;
    }

    @Nullable
    public Marker getCurrentMarker() {
        // A picked point of interest takes precedence over the pin.
        return currentMarker != null ? currentMarker : pinMarker;
    }

    @Nullable
    public AddressData getSelectedAddress() {
        Marker marker = getCurrentMarker();
        String title = marker != null ? marker.getTitle() : null;
        // All three address fields get the marker's title. There is no address without a marker or
        // a title.
        return title != null ? new AddressData(title, title, title) : null;
    }

    /**
     * A pin standing on the map can be picked.
     */
    public boolean isLocationValid() {
        return pinMarker != null && pinMarker.isVisible();
    }

    public boolean isSelectedLocation(LatLng latLng) {
        // Within 20 m counts as selected: a point 12 m from the pin gives true, one 30 m away
        // gives false.
        return pinMarker != null && isSamePlace(pinMarker.getPosition(), latLng);
    }

    /* ---------- icons ---------- */

    public void setPickupIcon(@Nullable Bitmap icon) {
        if (icon != null) {
            // The pin picks up the new icon on its next placePin or refreshMarkers; the pickup
            // marker is updated here.
            pickupIcon = BitmapDescriptorFactory.fromBitmap(icon);
            if (pickupMarker != null) {
                pickupMarker.setIcon(pickupIcon);
            }
        }
    }

    public void setDropoffIcon(@Nullable Bitmap icon) {
        if (icon != null) {
            dropoffIcon = BitmapDescriptorFactory.fromBitmap(icon);
            if (destinationMarker != null) {
                destinationMarker.setIcon(dropoffIcon);
            }
        }
    }

    public void setOriginIcon(@Nullable Bitmap icon) {
        if (icon != null) {
            originIcon = BitmapDescriptorFactory.fromBitmap(icon);
            if (originMarker != null) {
                originMarker.setIcon(originIcon);
            }
        }
    }

    /* ---------- ride ---------- */

    @Nullable
    public Marker getVehicleMarker() {
        return vehicleMarker;
    }

    @Nullable
    public Marker getPassengersMarker() {
        return passengersMarker;
    }

    @Nullable
    public String getMarkerInfo() {
        // The vehicle marker's title, or null with no vehicle marker.
        return vehicleMarker != null ? vehicleMarker.getTitle() : null;
    }

    /**
     * The ride is accepted: the pin goes, the pickup stays to wait at.
     */
    public void showWaitForRideInitialLocation() {
        hidePickupPin();
        if (pickupMarker != null) {
            pickupMarker.setVisible(true);
            // Animated, and the camera listeners are not told.
            centerOn(pickupMarker.getPosition());
        }
    }

    /**
     * On board the pickup and the walk to it are done.
     */
    public void onRideBoarded() {
        resetPickupMarker();
        // The route line and the vehicle markers stay.
        removeWalkingPaths();
    }

    public void updateMarkersState(UpdateMarkersStateEvent event) {
        // The event's contents are not read; the call only refreshes the pin icon.
        refreshMarkers();
    }

    public void refreshMarkers() {
        if (pinMarker != null) {
            pinMarker.setIcon(AddressType.DROPOFF.equals(activeAddressType) ? dropoffIcon : pickupIcon);
        }
    }

    public void resetMarkers() {
        clearMarkers();
        // Unlike clearMarkers, this also removes the pin and goes back to the pickup type.
        pinMarker = remove(pinMarker);
        activeAddressType = AddressType.PICKUP;
    }

    public void clearMarkers() {
        // The pin, the route and the walking paths are kept.
        pickupMarker = remove(pickupMarker);
        destinationMarker = remove(destinationMarker);
        originMarker = remove(originMarker);
        currentMarker = remove(currentMarker);
        removeVanMarkers();
        removeProposalMarkers();
        removeStationMarkers();
        removeEtaBubbles();
    }

    public void removeVanMarkers() {
        vehicleMarker = remove(vehicleMarker);
        passengersMarker = remove(passengersMarker);
    }

    public void removeProposalMarkers() {
        removeAll(proposalMarkers);
    }

    public void removeStationMarkers() {
        removeAll(stationMarkers);
    }

    public void removeEtaBubbles() {
        removeAll(etaBubbles);
    }

    public void clearRide() {
        // Everything but the pin goes.
        clearMarkers();
        clearRoute();
        removeWalkingPaths();
    }

    /* ---------- routes ---------- */

    @Nullable
    public Polyline getWalkingPath() {
        return walkingPaths.isEmpty() ? null : walkingPaths.get(0);
    }

    public WalkingRouteHelper getWalkingRouteHelper() {
        return walkingRouteHelper;
    }

    public void removeWalkingPaths() {
        for (Polyline path : walkingPaths) {
            path.remove();
        }
        // Clearing the list after removal lets a later call run on an empty list.
        walkingPaths.clear();
    }

    public void clearWalkingRoute() {
        removeWalkingPaths();
    }

    public void removeRoute() {
        if (route != null) {
            route.remove();
            route = null;
        }
    }

    public void clearRoute() {
        removeRoute();
    }

    /**
     * Routes worked out for the destination start over.
     */
    public void clearRouteTask() {
        clearRoute();
        removeWalkingPaths();
        // The route restarts only when a destination is known. With no listener or supplier set,
        // routes are just cleared.
        if (routeStartListener != null && destinationSupplier != null && destinationSupplier.getLocation() != null) {
            routeStartListener.onRouteStarted();
        }
    }

    /**
     * Routes to the destination of the proposals (as it is each time the route is worked out) and
     * works the route out anew; the callback gets the destination when the route starts.
     */
    public void attachSuggestions(via.rider.controllers.BookingController2 proposals,
                                  @Nullable via.rider.infra.interfaces.ActionCallback<LatLng> callback) {
        // The destination is asked of the proposals at each call, not once here. A null callback
        // leaves no start listener, so clearRouteTask only clears.
        setRouteCallbacks(callback == null ? null : () -> callback.call(proposals.getDestination()), proposals::getDestination);
        clearRouteTask();
    }

    /**
     * Draws the proposals' route from the pickup to the destination; with a public transport
     * supplier the rider walks it.
     */
    public void showProposals(boolean animate, RideSupplier rideSupplier, int bottomInset,
                              ProposalSelectionController selectionController,
                              via.rider.controllers.ProposalController expenseCodeController) {
        // The old route goes even when no new one can be drawn below.
        removeRoute();
        LatLng pickup = getPickupLocation();
        LatLng destination = destinationMarker != null ? destinationMarker.getPosition() : null;
        if (map == null || pickup == null || destination == null) {
            return;
        }
        // A straight two-point line, grey for public transport and blue for other suppliers.
        route = map.addPolyline(new PolylineOptions().add(pickup).add(destination)
                .color(RideSupplier.PUBLIC_TRANSPORT.equals(rideSupplier) ? Color.GRAY : Color.BLUE));
        if (animate) {
            // The bottom inset serves as the bounds padding in pixels.
            zoomToRoute(pickup, destination, bottomInset, null);
        }
    }

    /* ---------- points of interest and zones ---------- */

    private List<PoiEntity> pois() {
        List<PoiEntity> pois = ViaRiderApplication.getInstance().getRepositories().getPoiRepository().getMapPoiList();
        // A null repository list is treated as having no points of interest.
        return pois != null ? pois : new ArrayList<>();
    }

    @Nullable
    public PoiEntity getPoiEntity(LatLng latLng) {
        // Returns the first point of interest within 20 m in repository order. Entries without
        // coordinates are skipped.
        for (PoiEntity poi : pois()) {
            if (poi.getLatLng() != null && isSamePlace(poi.getLatLng(), latLng)) {
                return poi;
            }
        }
        return null;
    }

    @Nullable
    public PoiEntity getPoiAt(LatLng latLng) {
        return getPoiEntity(latLng);
    }

    @Nullable
    public PoiEntity findPoiAt(LatLng latLng) {
        return getPoiEntity(latLng);
    }

    public boolean isPoiMarker(LatLng latLng) {
        return getPoiEntity(latLng) != null;
    }

    /**
     * Picks the POI at the point as the address of the given kind.
     */
    public void selectPoi(LatLng latLng, LocationSelectionState addressType, PoiSelectionDialog.PoiSelectionListener listener) {
        PoiEntity poi = getPoiEntity(latLng);
        // Without a point of interest at the location nothing changes and the listener is not
        // called.
        if (poi == null) {
            return;
        }
        remove(currentMarker);
        // The marker stands on the POI's own coordinates, which may be up to 20 m from the tapped
        // point.
        currentMarker = map.addMarker(new MarkerOptions().position(poi.getLatLng()).title(poi.getDescription())
                .icon(LocationSelectionState.DROPOFF.equals(addressType) ? dropoffIcon : pickupIcon));
        listener.onSelected();
    }

    public boolean isFavoriteMarker(LatLng latLng) {
        return getFavoriteIndex(latLng) >= 0;
    }

    /**
     * Returns the position of the station marker with this id in stationMarkers, or -1 if none
     * matches.
     */
    public int getFavoriteIndex(String markerId) {
        for (int i = 0; i < stationMarkers.size(); i++) {
            if (stationMarkers.get(i).getId().equals(markerId)) {
                return i;
            }
        }
        return -1;
    }

    private int getFavoriteIndex(LatLng latLng) {
        for (int i = 0; i < stationMarkers.size(); i++) {
            if (isSamePlace(stationMarkers.get(i).getPosition(), latLng)) {
                return i;
            }
        }
        return -1;
    }

    @Nullable
    public ManualSelectionZone getManualSelectionZone(LatLng latLng) {
        return manualSelectionZone;
    }

    public boolean isInPermittedZone(LatLng latLng) {
        // True when a manual selection zone is held or a point of interest lies within 20 m.
        return latLng != null && (manualSelectionZone != null || isPoiMarker(latLng));
    }

    /**
     * Only taxis serve a point that no shared-ride stop is near.
     */
    public boolean isTaxiOnly(LatLng latLng) {
        // A point 50 m from every point of interest and every station is taxi-only; one 10 m from
        // a station is not.
        return latLng != null && !isPoiMarker(latLng) && getFavoriteIndex(latLng) < 0;
    }

    public boolean isTaxiOnlyLocation(LatLng latLng) {
        return isTaxiOnly(latLng);
    }

    /* ---------- errors ---------- */

    public void onHeartbeatError(APIError error) {
        logger.warning("heartbeat error: " + error);
        if (vehicleMarker != null) {
            // Hidden rather than removed, so a later heartbeat can show it again at its current
            // spot.
            vehicleMarker.setVisible(false);
        }
    }

    public void onApiError(APIError error) {
        handleError(error);
    }

    public void onError(APIError error) {
        handleError(error);
    }

    public void handleError(APIError error) {
        logger.warning("map request failed: " + error);
        // Only the route line is dropped; markers and walking paths stay.
        removeRoute();
    }

    public void onFailure(Throwable throwable) {
        logger.error("map failure", throwable);
        removeRoute();
    }

    /* ---------- helpers ---------- */

    private List<Marker> allMarkers() {
        List<Marker> markers = new ArrayList<>();
        // Null fields are skipped, so callers get only markers that exist.
        for (Marker marker : new Marker[]{pinMarker, pickupMarker, destinationMarker, originMarker, vehicleMarker,
                passengersMarker, currentMarker}) {
            if (marker != null) {
                markers.add(marker);
            }
        }
        markers.addAll(proposalMarkers);
        markers.addAll(stationMarkers);
        return markers;
    }

    @Nullable
    private static Marker remove(@Nullable Marker marker) {
        if (marker != null) {
            marker.remove();
        }
        // Always null, so callers write field = remove(field) to clear the field in one step.
        return null;
    }

    private static void removeAll(List<Marker> markers) {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    private static boolean isSamePlace(LatLng first, LatLng second) {
        if (first == null || second == null) {
            return false;
        }
        float[] distance = new float[1];
        // distanceBetween writes the distance in meters into distance[0]. For example, two points
        // 0.0001 degrees of latitude apart are about 11 m apart and count as the same place.
        Location.distanceBetween(first.latitude, first.longitude, second.latitude, second.longitude, distance);
        return distance[0] <= SAME_PLACE_METERS;
    }
}
