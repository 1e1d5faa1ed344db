/*
 * An abstract base screen that owns a Google map and ties it to device location, service area
 * bounds and the address shown for the map center. onCreate adds the map fragment and connects the
 * Google API client. initMapFragment then asks that fragment for the map, and onMapReady creates
 * the GoogleMapController, styles the map, forces a service bounds request and centers on the
 * start location. The map's LocationSource is attached only after both the location API has
 * connected and the map is ready, whichever comes last; from then on each location fix goes to the
 * map and to the controller. Camera moves, restored network and event bus events resolve the
 * center's address through setAddressOrLocation, which subclasses finish through showAddress and
 * setPickupLocation.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.IntentSender;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tcl.lyon.R;
import via.rider.ViaRiderApplication;
import via.rider.callbacks.AnimationCallback;
import via.rider.callbacks.map.MapListener;
import via.rider.components.CurrentLocationButton;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapComponent;
import via.rider.components.MapWrapperLayout;
import via.rider.controllers.RideController;
import via.rider.controllers.routetask.GoogleMapController;
import via.rider.controllers.routetask.MapController;
import via.rider.controllers.routetask.ServiceAreaController;
import via.rider.eventbus.event.CameraStateEvent;
import via.rider.eventbus.event.InternetConnectedEvent;
import via.rider.eventbus.event.ServiceAreaEvent;
import via.rider.eventbus.event.SetAddressEvent;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.booking.area.PaymentMethodMap;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.request.ServiceBoundsRequest;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.Optional;
import via.rider.model.ButtonType;
import via.rider.model.Profile;
import via.rider.model.ProposalDeeplink;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.util.BookingErrorHandler;
import via.rider.util.EmailUtil;
import via.rider.util.LinkSpanUtils;
import via.rider.util.LocationManager;
import via.rider.util.PermissionHandler;

/**
 * Base activity for map usage
 */
public abstract class BaseMapActivity extends PaymentActivityBase implements MapComponent.ComponentListener, MapListener,
        OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleApiClient.ConnectionCallbacks {

    private static final ViaLogger logger = ViaLogger.getLogger(BaseMapActivity.class);
    protected AddressHistoryRepository addressHistoryRepository;
    protected FavoritesAddressRepository favoritesAddressRepository;
    /**
     * The fragment created and added in onCreate. onPause and onResume forward to it, and
     * setMapGesturesEnabled casts it back to SuggestionsFragment.
     */
    protected SupportMapFragment supportMapFragment;
    protected GoogleMap googleMap;
    /**
     * Found by container id in initMapFragment, so it stays null until the fragment added in
     * onCreate is attached. onMapReady hands it the map controller.
     */
    protected SuggestionsFragment mapFragment;
    protected MapWrapperLayout mapWrapperLayout;
    /**
     * Last fix returned by requestCurrentLocation. It is only set when both the fix and the map
     * controller are non-null.
     */
    protected Location lastLocation;
    protected CurrentLocationButton currentLocationButton;
    protected RideController rideController;
    private GoogleMapController googleMapController;
    private MapController mapController;

    /**
     * The base JSON map style, taken from the seasonal config or, when that is empty, from the raw
     * map_style resource. It is set in onMapReady.
     */
    private String mapStyle;
    /**
     * The same style with one extra rule that turns business points of interest on. It is used by
     * setMapStyle for any index other than 0.
     */
    private String mapStyleWithPoi;



    /**
     * Built and connected in onCreate and disconnected in onDestroy. Its onConnected callback is
     * one of the two triggers for attachLocationSource.
     */
    protected GoogleApiClient googleApiClient;
    /**
     * ServiceBounds listeners that are waiting for service bounds to load
     */
    private List<ServiceBoundsListener> pendingServiceBoundsListeners;

    // Location API listener
    private LocationSource.OnLocationChangedListener locationChangedListener;

    // Is Location API connected
    private boolean locationApiConnected;

    // Used to stop updating location
    private LocationCallback locationCallback;

    // full info about deeplink that we have though this param
    protected ProposalDeeplink proposalDeeplink = null;
    /**
     * Set by onMapLoaded and also by onMapReady. attachLocationSource needs it together with
     * locationApiConnected.
     */
    protected boolean mapLoaded = false;

    // via service type by default
    protected RideSupplier rideSupplier = RideSupplier.VIA;

    /**
     * -1 matches no real index, so the first setMapStyle call always applies a style.
     */
    private int currentMapStyleIndex = -1;

    /**
     * Receives fixes requested by the LocationSource. Each fix goes first to the map's own
     * listener, which moves the my-location dot, then to the controller. onLocationResolved runs
     * only when the controller reports that the location changed.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The map's listener exists only between the source's activate and deactivate calls.
            if (locationChangedListener != null) {
                locationChangedListener.onLocationChanged(location);
            }

            getGoogleMapController().onLocationUpdated(location);

            if(getGoogleMapController().hasLocationChanged()){
                onLocationResolved();
            }
        }
    };



    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // onConnected and onMapReady both call attachLocationSource, so the source is attached by
        // whichever of the two finishes last.
        locationApiConnected = true;
        attachLocationSource();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // After a suspension the flag is false, so a later attachLocationSource only logs a
        // warning until onConnected runs again.
        locationApiConnected = false;
    }

    /**
     * Attach own LocationSource to map to override MyLocation Button click event handling
     */
    private void attachLocationSource() {
        // When either condition is missing nothing is attached and only a warning is logged; the
        // later trigger is expected to attach.
        if (locationApiConnected && mapLoaded) {
            getGoogleMapController().getMap().setLocationSource(new LocationSource() {
                @Override
                public void activate(OnLocationChangedListener onLocationChangedListener) {
                    // Stored so that locationListener can forward fixes to the map while the
                    // source is active.
                    locationChangedListener = onLocationChangedListener;

                    // The returned callback is kept because deactivate needs the same object to
                    // stop the updates started here; 3000L is passed on each activation.
                    locationCallback = LocationManager.getInstance().requestLocationUpdates(locationListener, 3000L);


                    logger.verbose("LocationSource activated");
                }

                @Override
                public void deactivate() {
                    // Uses the callback stored by the last activate call.
                    LocationManager.getInstance().removeLocationUpdates(locationCallback);
                    logger.verbose("LocationSource deactivated");
                }
            });
        } else {
            logger.warning("LocationSource was not attached to map");
        }
    }

    private void setAddressForFirstTimeIfReady() {
        // Does nothing until the controller exists and reports that it is ready for an address. A
        // null argument makes setAddressAndLocation fall back to the controller's current
        // position.
        if (getGoogleMapController() == null || !getGoogleMapController().isReadyForAddress()) {
            return;
        }

        logger.debug("ADDRESS_ISSUES, setAddressForFirstTime()");
        setAddressAndLocation(null);
    }


    @Override
    protected void onNetworkRestored() {
        super.onNetworkRestored();

        logger.debug("ADDRESS_ISSUES, onInternetConnected()");
        // The network may return before the map was ready for an address, so the first address
        // lookup is retried here.
        setAddressForFirstTimeIfReady();
    }

    /**
     * Shows an address for the start position and, when that position is known, also gives it to
     * the controller as its start location.
     */
    public void centerOnStartLocation() {
        LatLng startLatLng = getStartLatLng();

        logger.debug("CHECK_CURRENT_LOCATION, centerOnStartLocation() setAddressForFirstTime: " + startLatLng);
        setAddressAndLocation(startLatLng);
        // getStartLatLng returns null when there is neither an intent location nor a last known
        // location; the controller is then left unchanged.
        if(getGoogleMapController() != null && startLatLng != null){
            getGoogleMapController().setStartLocation(startLatLng);
        }
    }

    protected LatLng getStartLatLng() {
        GeoPoint lastKnownLocation = getLastKnownLocation();

        logger.debug("CHECK_CURRENT_LOCATION, getCurrentLocationForMapStart(), lastKnown: " + (lastKnownLocation != null ? lastKnownLocation.getLat() + ", " + lastKnownLocation.getLng() : null));

        // The intent location is used only when both the latitude and longitude extras are
        // present; with one or neither, the last known location is used.
        if (!getIntent().hasExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT") || !getIntent().hasExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG")) {
            // Null if getLastKnownLocation() returned null, which the log line above allows for.
            return lastKnownLocation != null ? new LatLng(lastKnownLocation.getLat(), lastKnownLocation.getLng()) : null;
        } else {
            logger.debug("CHECK_CURRENT_LOCATION, return Extra current location: " + getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", 0d) + ", " + getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", 0d));
            // The 0d defaults are never used here, because hasExtra has already confirmed both
            // keys.
            LatLng startPickupLatLng = new LatLng(getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", 0d), getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", 0d));
            return startPickupLatLng;
        }
    }

    /**
     * Created lazily from googleMap, so it returns null until the map is ready. Many callers check
     * the result for null for this reason.
     */
    public GoogleMapController getGoogleMapController() {
        if (googleMapController == null) {
            GoogleMap googleMap = this.googleMap;
            if (googleMap != null) {
                googleMapController = new GoogleMapController(this, googleMap, this);
            }
        }

        return googleMapController;
    }

    /**
     * The controller of the map's markers, camera and route. Like getGoogleMapController() it is
     * created once googleMap is set, so this returns null until the map is ready.
     */
    public MapController getMapController() {
        if (mapController == null && googleMap != null) {
            mapController = new MapController(this, googleMap, mapFragment);
        }
        return mapController;
    }

    public SuggestionsFragment getMapFragment() {
        return mapFragment;
    }

    /**
     * Created on first use. onStart marks it active and onStop marks it inactive.
     */
    public RideController getRideController() {
        if (rideController == null) {
            rideController = new RideController();
        }

        return rideController;
    }

    protected void resetMap() {
        if (getGoogleMapController() != null)
            getGoogleMapController().reset();
    }

    /**
     * Puts the map view back to its start: here the map controller is reset; a screen with more on
     * its map restores that instead.
     */
    protected void resetMapView() {
        resetMap();
    }


    /**
     * @return True if it is ready
     */
    protected boolean isMapControllerReady() {
        // False while the controller does not exist yet, which lets callers disable the controller
        // through setControllerEnabled.
        return getGoogleMapController() != null && getGoogleMapController().isReady();
    }




    /**
     * Called from onCameraStateChanged() if event type is CameraStateEvent.MARKER_CLICKED
     */
    protected void onBeforeMarkerClick() {
        logger.debug("onBeforeMarkerClick");
    }

    /**
     * Called from onCameraStateChanged() if event type is CameraStateEvent.CHANGE_FINISHED
     */
    protected void onCameraChangeFinished() {
        logger.debug("onCameraChangeFinished");
    }

    /**
     * Called from onCameraStateChanged() if event type is CameraStateEvent.CHANGE_STARTED
     */
    protected void onCameraChangeStarted() {
        logger.debug("onCameraChangeStarted");
        // Every start of a camera change runs this hook, including starts triggered by
        // setLocationWithAddress.
        onCameraMoveStarted2();
    }

    /**
     * Called from onCameraChangeStarted() when the camera starts moving; a screen that locks or
     * hides views during the move does it here.
     */
    protected void onCameraMoveStarted2() {
        logger.debug("onCameraMoveStarted");
    }

    /**
     * Map init and event logic
     */
    public boolean setAddressAndLocation(LatLng target) {
        // Starts asynchronous map loading when needed. The lookup below still runs against the
        // current, possibly null, controller.
        if (googleMap == null) {
            initMapFragment();
        }

        // Re-evaluates readiness on every call, so a controller that was not ready before is
        // enabled here once it is ready.
        setControllerEnabled(isMapControllerReady());

        // An explicit target wins. Without one, the controller's current position is used. The
        // current address text is passed as the forced title, so setAddressOrLocation shows it
        // unless a manual whitelist address matches.
        if (target != null) {
            setAddressOrLocation(target, getCurrentAddressText());
            return true;
        } else if (getGoogleMapController() != null && getGoogleMapController().getCurrentLatLng() != null) {
            logger.debug("setAddressAndLocation() latLng: " + getGoogleMapController().getCurrentLatLng().latitude + "," + getGoogleMapController().getCurrentLatLng().longitude);

            setAddressOrLocation(getGoogleMapController().getCurrentLatLng(), getCurrentAddressText());
            return true;
        }

        // Returns false when there is neither a target nor a controller position; no address is
        // shown.
        return false;
    }

    protected void initMapControllerViews() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().setCurrentLocationButton(currentLocationButton);

            // The in-ride button is optional; a subclass can return null, and it is then not
            // wired.
            if (getInRideLocationButton() != null) {
                getGoogleMapController().setInRideLocationButton(getInRideLocationButton());
            }
        }
    }

    @Override
    @CallSuper
    public void stopMapController() {
        if (getGoogleMapController() != null)
            getGoogleMapController().stop();
    }


    @SuppressLint("MissingPermission")
    public void enableMyLocationLayer() {
        // The my-location layer is turned on only when location permission is held; onResume
        // repeats this call so a permission granted later takes effect.
        if (getGoogleMapController() != null && PermissionHandler.hasPermissions(this, PermissionHandler.LOCATION_PERMISSIONS)) {
            getGoogleMapController().setMyLocationEnabled(true);
        }
    }

    @Override
    public void resetMapLayout() {
        mapWrapperLayout.reset();
    }


    protected void initMapFragment() {
        // Once the map exists there is nothing to request.
        if (googleMap != null)
            return;

        // The fragment added in onCreate may not be attached yet, because a committed transaction
        // runs asynchronously; onStart calls this method again.
        mapFragment = (SuggestionsFragment) getSupportFragmentManager().findFragmentById(getMapContainerId());
        if(mapFragment == null){
            return;
        }
        // The map is delivered later to onMapReady, which relies on mapFragment already being set
        // here.
        mapFragment.getMapAsync(this);
    }




    protected void updateMapControllerView() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().updateView();
        }
    }

    protected void requestCurrentLocation() {

        // Without Google Play services no location is requested.
        if (!EmailUtil.checkPlayServices(this)) {
            return;
        }

        // Only a non-null fix is kept, and only while the controller exists; otherwise the result
        // is dropped.
        LocationManager.getInstance().getLastLocation(location -> {
            if (location != null && getGoogleMapController() != null) {
                lastLocation = location;
                getGoogleMapController().onLocationUpdated(lastLocation);
            }

        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStateChanged(CameraStateEvent event) {
        // Maps each camera event to its hook; other event values are ignored.
        switch (event) {
            case MARKER_CLICKED:
                onBeforeMarkerClick();
                break;
            case CHANGE_FINISHED:
                onCameraChangeFinished();
                break;
            case CHANGE_STARTED:
                onCameraChangeStarted();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Init GoogleApiClient
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addConnectionCallbacks(this)
                .build();

        // The connection completes asynchronously in onConnected.
        googleApiClient.connect();

        addressHistoryRepository = new AddressHistoryRepository(this);

        mapWrapperLayout = findViewById(R.id.map_relative_layout);


        // Registered for the event bus handlers below; unregistered in onDestroy.
        ViaRiderApplication.getInstance().getEventBus().register(this);

        favoritesAddressRepository = FavoritesAddressRepository.getInstance();

        // Added to the container returned by getMapContainerId, which is the id that
        // initMapFragment searches.
        supportMapFragment = SuggestionsFragment.newInstance();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(getMapContainerId(), supportMapFragment, "map");
        fragmentTransaction.commit();

        currentLocationButton = findViewById(R.id.ivCurrentLocation);

        // The my-location button is set up by the base class, so getMapContainerId and the
        // ivCurrentLocation view must exist in the subclass layout.
        currentLocationButton.setButtonType(ButtonType.LOCATION);

    }


    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no event reaches a destroyed screen.
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInternetConnected(InternetConnectedEvent event) {
        // A visible screen is left to onNetworkRestored, which makes the same first address
        // attempt.
        if (!activityVisible) {
            logger.debug("ADDRESS_ISSUES, OnInternetConnectedEvent, activity is not visible, setAddressForFirstTime()");
            setAddressForFirstTimeIfReady();
        } else {
            logger.debug("ADDRESS_ISSUES, OnInternetConnectedEvent, activity is visible");
        }
    }

    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        logger.debug("CHECK_FAV_ADDRESS, MAP_LOADED");
        logger.debug("1CLICK_STEP2, CommonBaseMapActivity, onMapLoaded()");

        // The map tiles have finished loading, so readiness is checked again before the controller
        // is told.
        setControllerEnabled(isMapControllerReady());
        onLocationResolved();
        getGoogleMapController().onMapLoaded();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        logger.debug("onMapReady");

        // getGoogleMapController() cannot build the controller yet, because this.googleMap is
        // assigned further down; the controller is therefore created here directly from the map
        // passed in.
        if (getGoogleMapController() == null) {
            logger.debug("onMapReady creating getGoogleMapController() instance");
            googleMapController = new GoogleMapController(this, googleMap, this);
        } else {
            getGoogleMapController().setMap(googleMap);
        }

        // Both calls need the controller created just above.
        enableMyLocationLayer();
        initMapControllerViews();

        mapFragment.setMapController(getGoogleMapController());

        this.googleMap = googleMap;

        // Set here as well as in onMapLoaded, so attachLocationSource at the end of this method
        // can attach once the API is connected.
        mapLoaded = true;


        if (this.googleMap == null)
            return;

        //Retrieve the pickup marker height from its resources.
        Drawable marker = ResourcesCompat.getDrawable(getResources(), R.drawable.pickup_marker, null);
        // The pickup marker's bitmap height is passed to the wrapper layout. The cast requires
        // that this drawable be a bitmap.
        int markerHeight = ((BitmapDrawable) marker).getBitmap().getHeight();

        mapWrapperLayout.init(this.googleMap, markerHeight);

        // A seasonal style takes precedence; an empty or null value falls back to the bundled raw
        // style.
        mapStyle = SeasonalConfigRepository.getInstance().getMapStyle(this);
        if(TextUtils.isEmpty(mapStyle)){
            mapStyle = LinkSpanUtils.readRawResource(R.raw.map_style);
        }

        // Removes the style's last character, expected to be the closing bracket of its JSON
        // array, and appends one more rule before closing the array again. For example, "[{a}]"
        // becomes "[{a},{poi.business on}]".
        mapStyleWithPoi = mapStyle.substring(0,mapStyle.length() -1) + ",{\n" +
                "    \"featureType\": \"poi.business\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"visibility\": \"on\"\n" +
                "      }\n" +
                "    ]\n" +
                "  }]";
        // Index 0 is the plain style. Because currentMapStyleIndex starts at -1, this first call
        // always applies it.
        setMapStyle(0);

        logger.debug("CHECK_FAV_ADDRESS, getmapasync");
        // Forced, so the request is sent even if bounds look loaded or another request is pending.
        requestServiceBounds(null, true, new RequestFailureInvestigation(getClass(), "onMapReady"));

        // onMapLoaded runs once the tiles finish loading.
        googleMap.setOnMapLoadedCallback(this);

        setupMapListeners();

        setupMapViews();

        logger.debug("CHECK_CURRENT_LOCATION, onMapReady");
        // Centering needs the map and controller set above.
        centerOnStartLocation();
        attachLocationSource();



    }

    /**
     * Handler for Map Marker info click event
     * <p>
     * Uses EventBus
     *
     * @param marker Marker that has it's content clicked
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkerSelected(Marker marker) {
        // Passes the marker's position, id and title to onMarkerInfoClicked, which does nothing in
        // this class.
        onMarkerInfoClicked(marker.getPosition(), marker.getId(), marker.getTitle());
    }

    /**
     * Called from onMarkerSelected() if marker info was clicked
     *
     * @param latLng   Marker location
     * @param id       Marker id
     * @param infoText Marker info text
     */
    protected void onMarkerInfoClicked(LatLng latLng, String id, String infoText) {
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The map fragment is paused and resumed together with the screen, and the controller is
        // paused here.
        if (supportMapFragment != null)
            supportMapFragment.onPause();

        if (getGoogleMapController() != null) {
            getGoogleMapController().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (supportMapFragment != null)
            supportMapFragment.onResume();

        enableMyLocationLayer();
    }

    @Subscribe
    public void onServiceAreaEvent(ServiceAreaEvent event) {
        // Only SERVICE_AREA_LOADED has a hook. No thread mode is given, so the event bus calls
        // this on the posting thread.
        switch (event.getType()) {
            case SERVICE_AREA_LOADED:
                onServiceAreaLoaded();
                break;
            default:
                break;
        }

        // Runs for every event type, so the controller's enabled state follows the current service
        // area data.
        setControllerEnabled(isMapControllerReady());

    }

    /**
     * Called when the pricing breakdown of the proposal shown may have changed
     * Base implementation does nothing, override to use
     */
    public void refreshPricingBreakdown() {
    }

    /**
     * Called when the screen's bottom sheet is expanded or collapsed
     * Base implementation does nothing, override to use
     */
    public void onStateChanged(boolean isExpanded) {
    }

    /**
     * Called when ServiceAreaEvent is success
     * Base implementation does nothing, override to use
     */
    protected void onServiceAreaLoaded() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetAddress(SetAddressEvent event) {
        // Skipped for FavoritePickupDropoffActivity and for a screen that is not visible.
        if (this instanceof FavoritePickupDropoffActivity || !activityVisible) {
            return;
        }

        showAddress(event.getAddress());
    }

    @Override
    public void onProfileLoaded(Profile profile) {
    }


    @Override
    protected void onStart() {
        super.onStart();
        logger.debug("onStart()");

        if (getRideController() != null) {
            getRideController().setActive(true);
        }

        // The map fragment is looked up only when Play services are available.
        if (EmailUtil.checkPlayServices(this)) {
            initMapFragment();
        }
    }

    @Override
    protected void onStop() {
        logger.debug("onStop()");
        if (getRideController() != null)
            getRideController().setActive(false);
        super.onStop();
    }

    /**
     * Called from the onCameraMoved() if ready
     *
     * @param cameraPosition New map camera position
     */
    protected void onCameraMoveUpdate(CameraPosition cameraPosition) {
        // Readiness is re-checked, the camera position is applied to the controller, and then the
        // location hook runs, in that order.
        setControllerEnabled(isMapControllerReady());

        applyCameraPosition(cameraPosition);

        onLocationResolved();
    }

    protected void applyCameraPosition(CameraPosition cameraPosition) {
        getGoogleMapController().applyCameraPosition(cameraPosition);
    }

    protected void setMapStyle(int index) {
        // Calls with the current index are ignored.
        if(index != currentMapStyleIndex){
            GoogleMap googleMap = this.googleMap;
            if(googleMap != null) {
                googleMap.setMapStyle(new MapStyleOptions( index == 0 ? mapStyle : mapStyleWithPoi));
                // The index is recorded only after a style is applied; a call made before the map
                // exists is therefore not remembered and applies on a later call.
                this.currentMapStyleIndex = index;
            }
        }
    }


    /**
     * @return true if latlng point is inside active service areas
     */
    protected boolean isLocationInArea(LatLng latlng) {
        // Delegates without a null check, so callers must run this only after the map controller
        // exists.
        return getGoogleMapController().isInServiceArea(latlng);
    }

    /**
     * Base implementation calls setAddressOrLocation() with getCurrentAddressText()
     * to update location what we have passed
     *
     * @param target New map center
     */
    @Override
    public void onCameraMoved(@NonNull CameraPosition target) {
        // Camera moves before the controller is ready for an address are only logged.
        if (getGoogleMapController() == null || !getGoogleMapController().isReadyForAddress()) {
            logger.debug("GEOCODER_CHECK, FIRST default onCameraMoved: " + target);
            return;
        }

        logger.debug("GEOCODER_CHECK, onCameraMoved(): address = " + getCurrentAddressText() + ", " + target);

        // While a proposal deeplink is held, the map center does not change the address, but the
        // camera update below still runs.
        if (proposalDeeplink == null) {
            // A null title makes setAddressOrLocation fall back to setPickupLocation for a new
            // address. Passing the current text instead keeps the address already shown.
            if (getGoogleMapController().shouldResolveAddress()) {
                setAddressOrLocation(target.target, null);
            } else {
                setAddressOrLocation(target.target, getCurrentAddressText());
            }
        }






        onCameraMoveUpdate(target);
    }

    /**
     * The map listener's report of a camera move: handled as {@link #onCameraMoved(CameraPosition)}.
     */
    @Override
    public void onCameraMoved2(@NonNull CameraPosition position) {
        onCameraMoved(position);
    }

    @Override
    @CallSuper
    public void onCameraScrolled(float scrollX, float scrollY) {
        if (getGoogleMapController() != null)
            getGoogleMapController().onCameraScrolled(scrollX, scrollY);
    }

    @Override
    @CallSuper
    public void onMapViewUpdated() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().updateMapView();
            applyCameraPosition(getGoogleMapController().getCameraPosition());
        }
    }

    /**
     * Called when map is ready
     */
    public abstract void setupMapViews();


    protected PaymentMethodMap getAddressForLocation(LatLng latLng) {
        // Only an exact match counts.
        return findAddress(latLng, true);
    }

    public void onLocationResolved(){}



    protected void setMapGesturesEnabled(boolean gesturesEnabled) {
        ((SuggestionsFragment) supportMapFragment).setEnabled(gesturesEnabled);
        // Gestures are switched on the fragment at once and on the map only if it already exists.
        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(gesturesEnabled);
        }
    }

    /**
     * Releases the GoogleMapController. It may be overridden to release some layouts etc.
     */
    @CallSuper
    @Override
    public void releaseMapController() {
        // Calls the controller without a null check, so this needs the controller to exist.
        getGoogleMapController().release();
    }

    /**
     * Definitely enable or disable controller
     */
    protected void setControllerEnabled(boolean enabled) {
        if (getGoogleMapController() != null) {
            getGoogleMapController().setEnabled(enabled);
        }
    }

    /**
     * Location with address updated from API
     *
     * @param newLocation New map center
     * @param shouldZoom  Zoom map if true and map was not zoomed before
     */
    protected void updateAddressAt(LatLng newLocation, boolean shouldZoom, int iconId) {
        // A null address leaves the address lookup to the controller, and no animation callback is
        // passed.
        setLocationWithAddress(newLocation, null, shouldZoom, iconId,null);
    }

    protected void setLocationWithAddress(LatLng newLocation, String formattedAddress, boolean shouldZoom, int iconId, AnimationCallback animationCallback) {
        initMapFragment();

        if (getGoogleMapController() != null) {
            // The area state is cleared before the move, so the controller evaluates the new
            // location from scratch.
            getGoogleMapController().setAreaState(ServiceAreaController.AreaState.UNKNOWN);

            // The camera start hooks run before the controller moves the map.
            onCameraChangeStarted();
            getGoogleMapController().setLocationWithAddress(newLocation, formattedAddress, shouldZoom, iconId,animationCallback);
        }
    }



    protected void loadServiceAreas(boolean animate, int position) {
        if (!EmailUtil.checkPlayServices(this)) {
            return;
        }

        // Refreshes the last known location first.
        requestCurrentLocation();

        if (getGoogleMapController() != null) {
            // The controller is re-enabled once loading and any animation have finished.
            getGoogleMapController().loadServiceAreas(animate, position, new AnimationCallback() {
                @Override
                public void onFinished() {
                    setControllerEnabled(isMapControllerReady());
                }
            });
        }
    }

    protected void setupMapListeners() { }

    @Override
    public void onGoogleApiConnectionFailed(ConnectionResult connectionResult) {
        super.onGoogleApiConnectionFailed(connectionResult);

        logger.warning("onConnectionFailed()");

        // A resolvable failure starts the resolution screen with request code 9000. Otherwise the
        // Play services check is run.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.warning("connection failed: " + e);
            }
        } else {
            EmailUtil.checkPlayServices(this);
        }
    }


    @Override
    @CallSuper
    public void setMapZoom(double zoom) {
        getGoogleMapController().setZoom(zoom);
    }


    @Override
    @CallSuper
    public void setMapPadding(float top, float bottom) {
        getGoogleMapController().setPadding(top, bottom);
    }

    @Override
    @CallSuper
    public void setMapInteractive(boolean interactive) {
        getGoogleMapController().setInteractive(interactive);
    }

    protected void requestServiceBounds(ServiceBoundsListener serviceBoundsListener, boolean forceRequest, final RequestFailureInvestigation failureInvestigation) {
        // The request is sent when it is forced, or when bounds are needed (or there is no
        // controller yet) and no listener is waiting. For example, with bounds needed and one
        // listener queued, an unforced call sends nothing and only queues the new listener.
        boolean isExecuteRequest = forceRequest
                || ((getGoogleMapController() == null || getGoogleMapController().needsServiceBounds()) &&
                (pendingServiceBoundsListeners == null || pendingServiceBoundsListeners.isEmpty()));
        // Created on first use; it is reused afterwards.
        if (pendingServiceBoundsListeners == null) {
            pendingServiceBoundsListeners = new ArrayList<>();
        }

        // A listener is queued when this call sends the request or when bounds are still needed
        // and another request is pending; it is then notified when that request responds.
        if (serviceBoundsListener != null && (isExecuteRequest
                || getGoogleMapController() == null || getGoogleMapController().needsServiceBounds())) {
            pendingServiceBoundsListeners.add(serviceBoundsListener);
        }

        logger.debug("getServiceBounds isExecuteRequest=" + isExecuteRequest + " forceRequest=" + forceRequest +
                " getGoogleMapController() == null: " + new Boolean(getGoogleMapController() == null) +
                " mPendingServiceBoundsListeners=" + pendingServiceBoundsListeners);


        // When no request is sent and the controller already has bounds, the given listener is
        // answered at once from the controller.
        if (isExecuteRequest) {
            Optional<BookingRequest> credentials = credentialsRepository.getCredentials();
            // Without stored credentials the request is not sent, any queued listeners stay
            // queued, and the missing credentials handler runs.
            if (credentials.isPresent()) {
                new ServiceBoundsRequest(credentials.get(),
                        getCityId(),
                        getClientDetails(),
                        new ResponseListener<ServiceAreaResponse>() {
                            @Override
                            public void onResponse(ServiceAreaResponse response) {
                                // The subclass handles the new bounds before the pending listeners
                                // are notified.
                                onServiceBoundsLoaded(response);

                                // Notify all pending listeners
                                if (pendingServiceBoundsListeners != null) {
                                    for (ServiceBoundsListener mPendingServiceBoundsListener : pendingServiceBoundsListeners) {
                                        if (mPendingServiceBoundsListener != null) {
                                            mPendingServiceBoundsListener.onServiceBoundsReceived(response.getPolygonList());
                                        }
                                    }

                                    // Cleared after notifying, so each listener gets at most one
                                    // callback; on error the list is cleared as well, so later
                                    // unforced requests can be sent.
                                    pendingServiceBoundsListeners.clear();
                                }
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(APIError error) {
                                logger.warning("getServiceBounds failed: " + error);
                                if (pendingServiceBoundsListeners != null) {
                                    pendingServiceBoundsListeners.clear();
                                }
                            }
                        }).setFailureInvestigation(failureInvestigation).send();
            } else {
                BookingErrorHandler.handleMissingCredentials(this);
            }
        } else if (getGoogleMapController() != null && !getGoogleMapController().needsServiceBounds()) {
            if (serviceBoundsListener != null) {
                serviceBoundsListener.onServiceBoundsReceived(getGoogleMapController().getServiceBounds());
            }
        }
    }


    public abstract void onServiceBoundsLoaded(ServiceAreaResponse response);

    public abstract int getMapContainerId();

    @Override
    @CallSuper
    public void onMapTouch(MotionEvent motionEvent) {
    }

    protected PaymentMethodMap findAddress(LatLng latLng, boolean exactMatch) {
        // Returns null while there is no controller.
        return getGoogleMapController() != null ? getGoogleMapController().findAddress(latLng, exactMatch) : null;
    }

    protected PaymentMethodMap findAddressNear(LatLng latLng) {
        // Same as findAddress, but uses the controller's nearest-address search.
        return getGoogleMapController() != null ? getGoogleMapController().findNearestAddress(latLng, true) : null;
    }


    protected void setAddressOrLocation(LatLng latLng, String forceTitle) {
        // The first match decides: a manually whitelisted address shows its label; otherwise a
        // non-empty forced title is shown; otherwise the subclass resolves the location through
        // setPickupLocation.
        PaymentMethodMap result = getAddressForLocation(latLng);
        if (result != null && result.isManualWhitelistSelection()) {
            showAddress(result.getLabel());
        } else if (!TextUtils.isEmpty(forceTitle)) {
            showAddress(forceTitle);
        } else {
            logger.debug("setAddressByLocation() latLng: " + latLng);
            setPickupLocation(latLng);
        }
    }


    protected String getCurrentAddressText() {
        // Subclasses define the text through getActiveAddress.
        return getActiveAddress();
    }

    /**
     * The address text of the location being chosen now (pickup or dropoff), or null.
     */
    protected abstract String getActiveAddress();

    public abstract InRideLocationButton getInRideLocationButton();

    public abstract void showAddress(String address);

    protected abstract void setPickupLocation(LatLng latLng);



    /**
     * Used in requestServiceBounds
     */
    protected interface ServiceBoundsListener {
        /**
         * Called either with the bounds from a fresh response or directly with the controller's
         * stored bounds.
         */
        void onServiceBoundsReceived(List<PaymentMethodMap> paymentMethod);
    }
}
