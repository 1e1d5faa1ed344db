/*
 * Keeps the service-area polygons from a ServiceAreaResponse, answers point-in-area and permission
 * queries, and draws a dimming overlay on a GoogleMap. The overlay is a world-covering polygon
 * whose holes are the visible service areas, plus border polylines and separate polygons for
 * excluded areas. applyServiceAreaData fills polygonsById, permissionsMap, serviceAreas and
 * allPolygons, then updateForLocation narrows serviceAreas and excludedPolygons to the polygons
 * that contain the last known location. setServiceAreas and onCameraChanged both call
 * computeAndShowArea, which builds an AreaResult on the main thread and redraws when the area
 * state or result differs from the cached lastResult and areaState. Camera helpers pick targets
 * inside the service area, and checkLocationAsync runs a permission check on a single-thread
 * executor and delivers its answer on the main thread.
 */
package via.rider.controllers.routetask;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Pair;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.ResultCallback;
import via.rider.config.AppConfig;
import via.rider.config.PaymentMethodStore;
import via.rider.eventbus.event.ServiceAreaEvent;
import via.rider.frontend.entity.city.CityInfo;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.booking.area.PaymentMethodMap;
import via.rider.frontend.booking.area.PolygonGlobalSettings;
import via.rider.frontend.booking.area.PolygonPermissions;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ListUtils;
import via.rider.model.AreaResult;
import via.rider.repository.CityRepository;
import via.rider.util.LocationUtils;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

public class ServiceAreaController extends BaseMapController {


    /* Outline covering the whole world; service areas are cut out of it as holes */
    private static final List<LatLng> WORLD_POINTS = new ArrayList<LatLng>() {{
        // The top edge runs west to east at 84.999 N and the bottom edge runs back east to west at
        // 84.999 S. Splitting each edge at -0.1 and 0.1 keeps every horizontal step to at most
        // 179.2 degrees of longitude.
        add(new LatLng(84.999, -179.3));
        add(new LatLng(84.999, -0.1));
        add(new LatLng(84.999, 0.1));
        add(new LatLng(84.999, 179.3));
        add(new LatLng(-84.999, 179.3));
        add(new LatLng(-84.999, 0.1));
        add(new LatLng(-84.999, -0.1));
        add(new LatLng(-84.999, -179.3));
    }};

    protected static final ViaLogger LOG = ViaLogger.getLogger(ServiceAreaController.class);

    public enum AreaState {
        WHOLE_WORLD,
        VISIBLE_AREA,
        FAR_AREA,
        UNKNOWN
    }

    /**
     * Both colors are read once at construction and are the two end points of the fill animation
     * in animateFill.
     */
    private final int dimColor;
    private final int outZoneColor;

    /**
     * After a load, allPolygons refers to the same list object that applyServiceAreaData built for
     * serviceAreas. Later setServiceAreas calls assign a new list to serviceAreas, so allPolygons
     * keeps the full merged set while serviceAreas holds the current subset.
     */
    private List<PaymentMethodMap> allPolygons;
    private List<PaymentMethodMap> serviceAreas;
    private List<PaymentMethodMap> excludedPolygons;

    /**
     * Holds every polygon from the response, keyed by id. A later polygon with a duplicate id
     * replaces the earlier one.
     */
    private Map<Integer, PaymentMethodMap> polygonsById;
    private Map<Integer, PolygonPermissions> permissionsMap;

    private Polygon dimPolygon;
    private Polygon proposalPolygon;

    private List<Polyline> overlayPolylines;
    private List<Polyline> borderPolylines;
    private List<Polygon> outOfZonePolygons;

    /* Dimming cache */
    private List<List<LatLng>> lastHoles;
    /**
     * lastHoles and lastResult cache the last drawn area so that computeAndShowArea can skip a
     * redraw when nothing changed.
     */
    private AreaResult lastResult;
    private AreaState areaState;
    /**
     * When true, buildArea marks the state UNKNOWN and forces a redraw. Each finished or failed
     * computeAndShowArea sets it back to false.
     */
    private boolean pending = false;
    private String destinationBlockedMessage;
    private boolean useMultipleOrigins;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Future pendingTask;

    private boolean inProposal = false;
    private LatLngBounds visibleBounds;
    private LatLng lastLocation;

    public ServiceAreaController(Activity activity, GoogleMap map) {
        super(activity, map);
        dimColor = ContextCompat.getColor(activity, R.color.colorDimMap);
        outZoneColor = ContextCompat.getColor(activity, R.color.colorOutZoneMap);
    }

    /**
     * Returns the dim color while the camera target lies inside the current service area, and the
     * out-of-zone color otherwise. The color is re-read from resources on each call.
     */
    private int getFillColor() {
        return isCameraInsideArea()
                ? ContextCompat.getColor(activity, R.color.colorDimMap)
                : ContextCompat.getColor(activity, R.color.colorOutZoneMap);
    }

    private int getProposalColor() {
        return ContextCompat.getColor(activity, R.color.proposal_map_opacity);
    }

    public void setAreaState(AreaState areaState) {
        this.areaState = areaState;
    }

    /**
     * Scans allPolygons in order and returns the first polygon whose converted ring contains the
     * point. Polygons whose ring has not been converted yet are skipped.
     */
    @Nullable
    public PaymentMethodMap findPolygonContaining(LatLng position) {
        if (ListUtils.isEmpty(allPolygons)) {
            return null;
        }

        for (PaymentMethodMap polygon : allPolygons) {
            if (!ListUtils.isEmpty(polygon.getGoogleTypLatLngList())
                    && PolyUtil.containsLocation(position, polygon.getGoogleTypLatLngList(), false)) {
                return polygon;
            }
        }

        return null;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Requires applyServiceAreaData to have run first, because it reads polygonsById without a
     * null check.
     */
    public boolean isInAnyPolygon(LatLng position) {
        return LocationUtils.isInPolygons(polygonsById.values(), position);
    }

    /**
     * True only for a point that lies inside some loaded polygon but not in the current service
     * area. A point that falls in an excluded polygon counts as outside the service area.
     */
    public boolean isInPolygonOutsideServiceArea(LatLng position) {
        if (polygonsById == null) {
            return false;
        }
        boolean outsideServiceArea = !isInServiceArea(position);
        boolean inPolygon = LocationUtils.isInPolygons(polygonsById.values(), position);
        return outsideServiceArea && inPolygon;
    }

    public boolean isInServiceArea(final LatLng position) {
        // The excluded check runs first, so an excluded polygon overrides any service area that
        // also covers the point.
        return !isInExcludedArea(position) && LocationUtils.isInPolygons(serviceAreas, position);
    }

    private List<LatLng> toGoogleLatLngs(List<GeoPoint> points) {
        // Converts the points synchronously. blockingGet returns once the finite source completes.
        return Observable.fromIterable(points).map(GeoPoint::getGoogleStyleLatLng).toList().blockingGet();
    }

    private Single<List<PaymentMethodMap>> findPolygonsContaining(final LatLng position) {
        // Collects the ids of every loaded polygon whose ring contains the point, whether or not
        // it has permissions.
        final List<Integer> polygonsContaining =
                Observable.fromIterable(polygonsById.values())
                        .filter(polygon -> PolyUtil.containsLocation(position, polygon.getGoogleTypLatLngList(), false))
                        .map(PaymentMethodMap::getId).toList().blockingGet();

        // In multiple-origin mode, every containing polygon must have a permissions entry with a
        // non-empty allowed list. If even one fails this test, no polygon is returned.
        if (useMultipleOrigins
                && polygonsContaining.size() != Observable.fromIterable(polygonsContaining)
                        .filter(permissionsMap::containsKey)
                        .map(permissionsMap::get)
                        .filter(permission -> !ListUtils.isEmpty(permission.getAllowedPolygonIds()))
                        .toList().blockingGet().size()) {

            return Single.just(new ArrayList<>());
        }

        // The takeUntil predicate is true for every item when useMultipleOrigins is false, so only
        // the first permitted polygon is emitted. For example, with ids [3, 7] both permitted, the
        // result is [polygon 3]; in multiple-origin mode it is [polygon 3, polygon 7].
        return Observable.fromIterable(polygonsContaining)
                .filter(permissionsMap::containsKey)
                .filter(id -> isOriginAllowed(polygonsContaining, id))
                .map(polygonsById::get)
                .takeUntil((Predicate<PaymentMethodMap>) polygon -> !useMultipleOrigins)
                .toList();
    }

    private Single<List<PaymentMethodMap>> getExcludedPolygons(final List<PaymentMethodMap> polygonsContaining) {
        // Flattens the excluded ids of each containing polygon and drops ids that are not loaded.
        // permissionsMap.get cannot return null here, because findPolygonsContaining kept only ids
        // that have entries. An id excluded by two containing polygons appears twice.
        return Observable.fromIterable(polygonsContaining)
                .flatMapIterable(polygon -> permissionsMap.get(polygon.getId()).getExcludedPolygonIds())
                .filter(polygonsById::containsKey)
                .map(polygonsById::get)
                .toList();
    }

    private Single<List<PaymentMethodMap>> getAllowedPolygons(final List<PaymentMethodMap> polygonsContaining) {
        // Works the same way as getExcludedPolygons, but uses the allowed ids. The result becomes
        // the new service-area set in updateForLocation.
        return Observable.fromIterable(polygonsContaining)
                .flatMapIterable(polygon -> permissionsMap.get(polygon.getId()).getAllowedPolygonIds())
                .filter(polygonsById::containsKey)
                .map(polygonsById::get)
                .toList();
    }

    private Observable<PaymentMethodMap> sortPolygonsByDistance(final LatLng latLng) {
        // Orders serviceAreas by the distance from the given point to the center of each polygon's
        // bounding box, nearest first. Callers take the first item, so serviceAreas must be
        // non-empty.
        return Observable.fromIterable(serviceAreas).sorted((polygon1, polygon2) -> {
            LatLngBounds boundsA = boundsOf(polygon1.getGoogleTypLatLngList());
            LatLngBounds boundsB = boundsOf(polygon2.getGoogleTypLatLngList());
            return compareDistance(boundsA.getCenter(), boundsB.getCenter(), latLng);
        });
    }

    /* Difference of the distances to the target, in whole meters */
    private int compareDistance(LatLng first, LatLng second, LatLng target) {
        // The difference is truncated toward zero, so centers whose distances differ by less than
        // 1 m compare as equal. For example, 1500.7 - 1200.2 = 300.5 becomes 300, which sorts the
        // first center after the second. Distances on Earth stay well inside int range.
        return Double.valueOf(SphericalUtil.computeDistanceBetween(first, target)
                - SphericalUtil.computeDistanceBetween(second, target)).intValue();
    }

    private void removePolylines(List<Polyline> polylines) {
        if (isNull(polylines)) {
            return;
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
    }

    /**
     * The list must hold at least one point, because LatLngBounds.Builder.build throws
     * IllegalStateException when nothing was included.
     */
    private LatLngBounds boundsOf(List<LatLng> bounds) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : bounds) {
            builder.include(latLng);
        }
        return builder.build();
    }

    /* **********************************************************
     * GET LATLNG WITHIN SERVICE AREA METHODS
     * *********************************************************/

    /**
     * Finds the polygon surrounding "loc" among all loaded polygons.
     * If several polygons contain "loc", the last one is returned, unless a manual whitelist polygon is found first.
     *
     * @param loc           location to look up
     * @param getRestricted whether a manual whitelist polygon is returned as soon as it is found
     * @return PaymentMethodMap or null if no polygon contains "loc"
     */
    @Nullable
    public PaymentMethodMap findPolygonAt(final LatLng loc, final boolean getRestricted) {
        // When polygonsById is null, a null collection is passed on. findPolygonIn never iterates
        // it, because its isPolygonMapEmpty guard is then true.
        return findPolygonIn(loc, getRestricted,
                isNull(polygonsById) ? null : polygonsById.values());
    }

    public PaymentMethodMap findServiceAreaAt(final LatLng loc, final boolean getRestricted) {
        return findPolygonIn(loc, getRestricted, serviceAreas);
    }

    /**
     * With polygons A (plain), B (whitelist) and C (plain) all containing loc, getRestricted true
     * returns B, and false returns C as the last match. The emptiness guard tests polygonsById
     * rather than the passed collection.
     */
    @Nullable
    public PaymentMethodMap findPolygonIn(final LatLng loc, final boolean getRestricted, Collection<PaymentMethodMap> polygons) {
        PaymentMethodMap retval = null;

        if (!isPolygonMapEmpty() && !isNull(loc)) {
            for (final PaymentMethodMap polygon : polygons) {
                if (!ListUtils.isEmpty(polygon.getGoogleTypLatLngList()) && PolyUtil.containsLocation(loc, polygon.getGoogleTypLatLngList(), false)) {
                    if (polygon.isManualWhitelistSelection() && getRestricted) {
                        LOG.debug("getPolygonByLocation: return polygon polygon.getId(): " + polygon.getId());
                        return polygon; // manual whitelist takes precedence
                    } else {
                        LOG.debug("getPolygonByLocation: else polygon.getId(): " + polygon.getId());
                        retval = polygon;
                    }
                }
            }
        }

        LOG.debug("getPolygonByLocation: return polygon retval: " + (retval != null ? retval.getId() : "null"));
        return retval;
    }

    /**
     * findPolygonAt with getRestricted true returns a whitelist polygon as soon as one contains
     * loc. A non-whitelist result therefore means that no whitelist polygon contains the point,
     * and null is returned.
     */
    @Nullable
    protected PaymentMethodMap findWhitelistPolygon(final LatLng loc) {
        final PaymentMethodMap polygon = findPolygonAt(loc, true);
        return (polygon == null || !polygon.isManualWhitelistSelection()) ? null : polygon;
    }

    public boolean updateForLocation(final LatLng loc) {
        // The location is recorded even when the method returns false. This lets
        // applyServiceAreaData retry it once new polygon data arrives.
        lastLocation = loc;

        // Returns true only when permissions are loaded and at least one permitted polygon
        // contains loc. Any stream error is treated as an empty result.
        if (isNull(permissionsMap) || isPolygonMapEmpty()) {
            return false;
        }

        final List<PaymentMethodMap> polygonsContaining = findPolygonsContaining(loc).onErrorReturnItem(new ArrayList<>()).blockingGet();

        if (ListUtils.isEmpty(polygonsContaining)) {
            return false;
        }

        List<PaymentMethodMap> allowedPolygons = getAllowedPolygons(polygonsContaining).onErrorReturnItem(new ArrayList<>()).blockingGet();

        // Exclusions apply only in single-origin mode. Multiple-origin mode clears them, so no
        // area is cut out of the service area.
        if (!useMultipleOrigins) {
            excludedPolygons = getExcludedPolygons(polygonsContaining).onErrorReturnItem(new ArrayList<>()).blockingGet();
        } else {
            excludedPolygons = new ArrayList<>();
        }

        // When no allowed polygons exist, the previous service areas stay in place and are
        // shown again.
        setServiceAreas(allowedPolygons.isEmpty() ? serviceAreas : allowedPolygons);

        return true;
    }

    private boolean isInExcludedArea(final LatLng loc) {
        return !ListUtils.isEmpty(excludedPolygons) && LocationUtils.isInPolygons(excludedPolygons, loc);
    }

    private boolean isOriginAllowed(final List<Integer> destinationPolygons, final int polygonId) {
        // Multiple-origin mode allows every polygon. Otherwise, the polygon's excluded origin ids
        // are checked with ListUtils.listDoesNotContainAny against the ids of all polygons that
        // contain the point.
        return useMultipleOrigins || ListUtils.listDoesNotContainAny(permissionsMap.get(polygonId)
                .getExcludedOriginPolygonIds(), destinationPolygons);
    }

    /* **********************************************************
     * LOAD SERVICE AREAS METHODS
     * *********************************************************/

    @SuppressLint("UseSparseArrays")
    public void applyServiceAreaData(ServiceAreaResponse sa) {
        // If the response has no global settings, the previous permissions, message and mode stay
        // in place. With no earlier load, permissionsMap stays null and updateForLocation returns
        // false.
        PolygonGlobalSettings polygonGlobalSettings = sa.getPolygonGlobalSettings();
        if (polygonGlobalSettings != null) {
            permissionsMap = polygonGlobalSettings.getPolygonPermissionsMap();
            destinationBlockedMessage = polygonGlobalSettings.getDestinationBlockedErrorMessage();
            useMultipleOrigins = polygonGlobalSettings.isUseMultipleOriginPolygons();
        }

        final List<PaymentMethodMap> polyList = sa.getMergedPolygons();


        // Null entries in the merged list are dropped, and each kept polygon gets its Google-style
        // point list before it is stored.
        serviceAreas = new ArrayList<>();
        for (final PaymentMethodMap polygon : polyList) {
            if (!isNull(polygon)) {
                polygon.setGoogleTypLatLng(new ArrayList<>(toGoogleLatLngs(polygon.getLatLngList())));
                serviceAreas.add(polygon);
            }
        }

        allPolygons = serviceAreas;

        polygonsById = new HashMap<>();
        // No scheduler is given, so this subscription runs synchronously. polygonsById is
        // therefore complete before the payment methods are copied below.
        Observable.fromIterable(sa.getPolygonList())
                .map(polygon -> {
                    polygon.setGoogleTypLatLng(new ArrayList<>(toGoogleLatLngs(polygon.getLatLngList())));
                    return polygon;
                }).subscribe(polygon -> polygonsById.put(polygon.getId(), polygon));

        PaymentMethodStore.getInstance().copyPaymentMethods(polygonsById);

        // The full merged list is shown when there is no remembered location, or when that
        // location has no permitted containing polygon.
        if (isNull(lastLocation) || !updateForLocation(lastLocation)) {
            setServiceAreas(polyList);
        }
    }

    public void setServiceAreas(@NonNull List<PaymentMethodMap> polys) {
        // Visible bounds are computed here only once, when none are cached yet. After that,
        // onCameraChanged keeps them current.
        serviceAreas = new ArrayList<>();

        if (isNull(visibleBounds)) {
            visibleBounds = computeVisibleBounds();
        }

        // Point lists are converted again on each call, so polygons passed in from any source have
        // usable Google-style rings.
        for (final PaymentMethodMap polygon : polys) {
            if (!isNull(polygon)) {
                polygon.setGoogleTypLatLng(new ArrayList<>(toGoogleLatLngs(polygon.getLatLngList())));
                serviceAreas.add(polygon);
            }
        }

        // The original list, nulls included, is passed for state resolution, while serviceAreas
        // holds only the non-null polygons. SERVICE_AREA_LOADED is posted right away, without
        // waiting for the asynchronous draw.
        computeAndShowArea(map, polys, null, visibleBounds);
        postEvent(new ServiceAreaEvent(ServiceAreaEvent.Kind.SERVICE_AREA_LOADED));
    }

    /* **********************************************************
     * GET LATLONG WITHIN SERVICE AREA METHODS
     * *********************************************************/

    public CameraUpdate getCameraUpdateForMarker(Marker marker, boolean checkBounds,
                                                 @Nullable CameraPosition prev, double polygonSize) {

        // A polygonSize above 300000 forces zoom 13.35. Otherwise the current zoom is kept. The
        // early returns below use this same zoomTarget.
        CameraPosition pos = getMap().getCameraPosition();
        float zoomTarget = polygonSize > 300000.0 ? 13.35f : pos.zoom;
        LOG.debug("zoomTarget: " + zoomTarget + " polygonSize: " + polygonSize);

        // Without a marker or any service area, the camera is only shifted by the fixed scroll
        // offset.
        if (isNull(marker) || hasNoServiceArea()) {
            return getScrollOffsetUpdate();
        }

        LatLngBounds latLng = null;
        LatLng goodLatLng;
        final LatLng markerLatLng = marker.getPosition();
        // For a marker outside the area, the target starts at the point that
        // LocationUtils.getPointTowards gives between the marker and the center of the nearest
        // service area's bounding box. If that point is also outside, a ring search around the
        // center is used instead.
        if (!isInServiceArea(markerLatLng)) {
            final PaymentMethodMap nearestPolygon = sortPolygonsByDistance(markerLatLng).blockingFirst();
            final List<LatLng> bounds = nearestPolygon.getGoogleTypLatLngList();
            final LatLngBounds latLngBounds = boundsOf(bounds);
            final LatLng center = latLngBounds.getCenter();

            goodLatLng = LocationUtils.getPointTowards(markerLatLng, center);
            if (!isInServiceArea(goodLatLng)) {
                goodLatLng = findNearestValidPoint(center);
            }

            // When the configuration asks to fit all areas, the bounds are built from the first
            // vertex of each service area. Bounds take precedence over the single target in
            // buildCameraUpdate.
            if (AppConfig.MapConfig.shouldFitAllServiceAreas()) {
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (PaymentMethodMap polygon : serviceAreas) {
                    builder.include(polygon.getGoogleTypLatLngList().get(0));
                }
                latLng = builder.build();
            }
        } else {
            // For a marker inside the area: a previous camera wins when bounds checking is
            // requested; a polygonSize below 300000 centers on the marker; exactly 300000 or more
            // uses a nearby point inside the containing polygon.
            if (checkBounds && prev != null) {
                return buildCameraUpdate(zoomTarget, prev.target, null);
            }

            if (polygonSize < 300000.0) {
                return buildCameraUpdate(zoomTarget, marker.getPosition(), null);
            }

            PaymentMethodMap polygonContains = findPolygonAt(markerLatLng, true);
            goodLatLng = findPointOutside(markerLatLng, polygonContains);
        }

        // A null target, which comes from a failed ring search or no in-polygon offset, falls back
        // to the scroll offset.
        return goodLatLng != null ? buildCameraUpdate(zoomTarget, goodLatLng, latLng) : getScrollOffsetUpdate();
    }

    /* Searches rings of growing radius around "center" for a point inside the service area */
    @Nullable
    private LatLng findNearestValidPoint(LatLng center) {
        // If the center itself is inside, the loop never runs and the center is returned.
        // Otherwise the radius grows by a factor of 1.5 with int truncation: 200, 300, 450, 675,
        // 1012, 1518, 2277, 3415, 5122, 7683, 11524, 17286. That gives 12 rings, and the next
        // value, 25929, ends the loop.
        LatLng candidate = new LatLng(center.latitude, center.longitude);
        int radius = 200;

        search:
        while (!isInServiceArea(candidate) && radius < 20000) {
            double distance = radius;
            for (LatLng point : LocationUtils.getSurroundingPoints(candidate, distance)) {
                // The labeled break leaves both loops with an inside candidate. After a failed
                // ring, the candidate is reset to the center, so the while test sees an outside
                // point again.
                candidate = point;
                if (isInServiceArea(candidate)) {
                    break search;
                }
            }
            radius = (int) (distance * 1.5);
            candidate = new LatLng(center.latitude, center.longitude);
        }

        return isInServiceArea(candidate) ? candidate : null;
    }

    private CameraUpdate buildCameraUpdate(float zoomTarget, LatLng goodLatLng, LatLngBounds latLng) {
        // Bounds, when given, win and are fitted with 100 px padding. Otherwise the camera is
        // centered on the target at the zoom passed in.
        return nonNull(latLng) ? CameraUpdateFactory.newLatLngBounds(latLng, 100)
                : CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(goodLatLng).zoom(zoomTarget).build());
    }

    /**
     * Tries six points 600 m away at bearings 240, 300, 360, 60, 120 and 180 degrees, in that
     * order. It returns the first one that lies inside polygonContains. A null polygon, or no
     * offset inside it, gives null.
     */
    @Nullable
    private LatLng findPointOutside(final LatLng point, PaymentMethodMap polygonContains) {
        final int radius = 600;

        for (int bearing = 240; bearing < 600; bearing += 60) {
            final double bearingDegree = bearing > 360 ? bearing - 360 : bearing;
            final LatLng newPoint = SphericalUtil.computeOffset(point, radius, bearingDegree);

            if (nonNull(polygonContains) && PolyUtil.containsLocation(newPoint, polygonContains.getGoogleTypLatLngList(), false)) {
                return newPoint;
            }
        }

        return null;
    }

    /* **********************************************************
     * GET CITY CENTRAL METHODS
     * *********************************************************/

    @Nullable
    public CameraPosition getCityCenterCamera(Context context) {
        // Returns null when the stored city id is the empty id or -1, when no polygon contains the
        // current location, or when that polygon belongs to a different city.
        CityInfo cityInfo = new CityRepository(context).getCity();

        if (CityRepository.EMPTY_CITY_ID.equals(cityInfo.getCityId()) || cityInfo.getCityId() == -1) {
            return null;
        }

        PaymentMethodMap polygon = findPolygonAt(getCurrentLatLng(), true);

        return polygon != null && cityInfo.getCityId().longValue() == polygon.getCityId()
                ? new CameraPosition.Builder().target(cityInfo.getCityCenter().getGoogleStyleLatLng()).zoom(13.35f).build()
                : null;
    }

    /* **********************************************************
     * DIM-default methods
     * *********************************************************/
    private boolean visible = true;

    /**
     * While a proposal is shown, nothing changes. animate true fades the fills from the
     * out-of-zone color to the dim color and switches borders to the dim border color. false does
     * the reverse.
     */
    public void animateDimming(boolean animate) {
        if (inProposal) {
            return;
        }
        if (!isNull(dimPolygon)) {
            animateFill(dimPolygon, animate);
        }

        if (nonNull(outOfZonePolygons)) {
            for (Polygon polygon : outOfZonePolygons) {
                animateFill(polygon, animate);
            }
        }

        if (ListUtils.isEmpty(borderPolylines)) {
            return;
        }

        if (animate) {
            // Only the first polyline is checked, because all border polylines are created and
            // recolored together.
            if (borderPolylines.get(0).getColor() != ContextCompat.getColor(activity, R.color.dim_map_border_color)) {
                for (Polyline polyline : borderPolylines) {
                    polyline.setColor(ContextCompat.getColor(activity, R.color.dim_map_border_color));
                }
            }
        } else {
            if (borderPolylines.get(0).getColor() != ContextCompat.getColor(activity, R.color.colorOutOfZoneBorder)) {
                for (Polyline polyline : borderPolylines) {
                    polyline.setColor(ContextCompat.getColor(activity, R.color.colorOutOfZoneBorder));
                }
            }
        }
    }

    /**
     * The animation always starts from the fixed opposite color, not from the polygon's current
     * fill. It is skipped when the fill already equals the target color.
     */
    private void animateFill(Polygon polygon, boolean animate) {
        int from = animate ? outZoneColor : dimColor;
        int to = animate ? dimColor : outZoneColor;

        if (polygon.getFillColor() != to) {
            animateFillColor(from, to, polygon);
        }
    }

    private void createOutOfZonePolygons() {
        // The polygons are built only while outOfZonePolygons is null. refreshPolygons resets it
        // to null, and after that they are built again from the current exclusions. New polygons
        // take the current visible flag.
        if (nonNull(excludedPolygons) && isNull(outOfZonePolygons)) {
            outOfZonePolygons = new ArrayList<>();
            for (PaymentMethodMap polygon : excludedPolygons) {
                Polygon outZonePolygon = map.addPolygon(new PolygonOptions()
                        .fillColor(getFillColor())
                        .visible(visible)
                        .strokeWidth(AppConfig.MapConfig.getBorderWidth())
                        .strokeColor(ContextCompat.getColor(activity, R.color.colorOutOfZoneBorder))
                        .addAll(polygon.getGoogleTypLatLngList()));

                outOfZonePolygons.add(outZonePolygon);
            }
        }
    }

    private void animateFillColor(int colorFrom, int colorTo, Polygon polygon) {
        // Interpolates the fill between the two ARGB colors over 400 ms, setting the polygon's
        // fill on each frame.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        valueAnimator.setDuration(400);
        valueAnimator.addUpdateListener(animator -> polygon.setFillColor((Integer) animator.getAnimatedValue()));
        valueAnimator.start();
    }

    public void onCameraChanged(CameraPosition result) {
        // Refreshes the cached visible bounds before drawing. When serviceAreas is null, nothing
        // is drawn.
        postEvent(new ServiceAreaEvent(ServiceAreaEvent.Kind.GET_SERVICE_BOUND));
        visibleBounds =  computeVisibleBounds();

        // The first and last branches pass serviceAreas. Null is passed only when zoom is above
        // 16.5 and the list is empty, which resolves to WHOLE_WORLD. For example, zoom 17 with an
        // empty list passes null.
        if (result.zoom > 16.5f && !ListUtils.isEmpty(serviceAreas)) {
            computeAndShowArea(map, serviceAreas, null, visibleBounds);
        } else if (result.zoom > 16.5f && nonNull(serviceAreas)) {
            computeAndShowArea(map, null, null, visibleBounds);
        } else if (nonNull(serviceAreas)) {
            computeAndShowArea(map, serviceAreas, null, visibleBounds);
        }
    }

    private boolean boundsIntersect(LatLngBounds target, LatLngBounds source) {
        try {
            // An inclusive box-overlap test, so boxes that only touch at an edge count as
            // intersecting.
            return target.northeast.latitude >= source.southwest.latitude
                    && target.southwest.latitude <= source.northeast.latitude
                    && target.northeast.longitude >= source.southwest.longitude
                    && target.southwest.longitude <= source.northeast.longitude;
        } catch (IllegalArgumentException e) {
            LOG.error("Error: ", e);
        }
        return false;
    }

    private LatLngBounds computeVisibleBounds() {
        // The top-right screen corner (width, 0) becomes the northeast point and the bottom-left
        // corner (0, height) becomes the southwest point of the visible bounds.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        size.set(size.x, 0);

        Point size1 = new Point();
        display.getSize(size1);
        size1.set(0, size1.y);

        LatLng latLng1;
        LatLng latLng2;
        LatLngBounds latLngBounds;

        try {
            latLng1 = map.getProjection().fromScreenLocation(size);
            latLng2 = map.getProjection().fromScreenLocation(size1);
            latLngBounds = new LatLngBounds(latLng2, latLng1);
        } catch (IllegalArgumentException e) {
            // The LatLngBounds constructor throws IllegalArgumentException when the southern
            // latitude is above the northern one. In that case, a zero-size box at (0, 0) is
            // returned.
            ViaRiderApplication.getInstance().getExceptionHandler().logException(e);
            latLngBounds = LatLngBounds.builder().include(new LatLng(0, 0)).build();
        }

        return latLngBounds;
    }

    /**
     * Every shown caller passes null holes. As a result, the state is FAR_AREA when polygons is
     * non-empty and WHOLE_WORLD otherwise.
     */
    private AreaState resolveAreaState(List<PaymentMethodMap> polygons, List<LatLng> holes) {
        if (!ListUtils.isEmpty(polygons) && !ListUtils.isEmpty(holes)) {
            return AreaState.VISIBLE_AREA;
        }

        if (!ListUtils.isEmpty(polygons) && ListUtils.isEmpty(holes)) {
            return AreaState.FAR_AREA;
        }

        return AreaState.WHOLE_WORLD;
    }

    /**
     * buildArea never resolves to UNKNOWN. So when it marks areaState as UNKNOWN because the holes
     * changed or a draw is pending, the state comparison below forces drawArea. Errors, including
     * one thrown inside buildArea, still restore visibility, create out-of-zone polygons and clear
     * pending.
     */
    @SuppressLint("CheckResult")
    private void computeAndShowArea(GoogleMap googleMap, List<PaymentMethodMap> polygons, List<LatLng> holes, LatLngBounds bounds) {
        // The area is built and drawn on the main thread, since map objects and the cached
        // dimming state may only be touched on the main thread.
        Observable.create((ObservableOnSubscribe<AreaResult>) emitter -> emitter.onNext(buildArea(bounds, polygons, holes)))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    AreaState resultState = result.getAreaState();
                    if ((areaState != resultState) || !Objects.equals(lastResult, result)) {
                        drawArea(result, googleMap);
                    }
                    updateVisibility();
                    createOutOfZonePolygons();
                    pending = false;
                }, error -> {
                    LOG.error("Something went wrong dimming service area", error);
                    updateVisibility();
                    createOutOfZonePolygons();
                    pending = false;
                });
    }

    private void drawArea(AreaResult result, GoogleMap googleMap) {
        List<List<LatLng>> newHoles = result.getHoles();
        List<Polyline> oldBorderPolylines = borderPolylines;

        // The dim polygon is created once and reused. Its fill is recomputed on each draw, because
        // the camera may have moved into or out of the service area.
        if (isNull(dimPolygon)) {
            dimPolygon = googleMap.addPolygon(
                    new PolygonOptions()
                            .addAll(WORLD_POINTS)
                            .geodesic(true)
                            .strokeWidth(0)
                            .fillColor(getFillColor())
            );
        } else {
            dimPolygon.setFillColor(getFillColor());
        }

        // Holes are replaced only when they differ from the ones on the map.
        if (!dimPolygon.getHoles().equals(newHoles)) {
            LOG.debug("setHoles");
            dimPolygon.setHoles(newHoles);
        }

        // New border polylines are added before the previous set is removed, so that the old
        // polylines are taken off the map after the new ones exist.
        List<List<LatLng>> borders = result.getBorders();
        if (!ListUtils.isEmpty(borders)) {
            createBorderPolylines(borders);
        }

        removePolylines(oldBorderPolylines);

        storeResult(result);
    }

    private void storeResult(AreaResult result) {
        // The holes are remembered so that buildArea can detect a change on the next pass.
        // areaState and lastResult drive the redraw test in computeAndShowArea.
        if (!isNull(result.getHoles())) {
            result.getHoles().size();
            lastHoles = result.getHoles();
        } else {
            lastHoles = null;
        }

        areaState = result.getAreaState();
        lastResult = result;
    }

    /**
     * Requires serviceAreas to be non-null, because it is copied here. The copy also means later
     * changes to the field do not affect this pass.
     */
    private AreaResult buildArea(LatLngBounds topVisibleBounds, List<PaymentMethodMap> polygons, List<LatLng> holes) {
        // A copy of serviceAreas is iterated; the "visibleBounds" local shadows the field of the
        // same name.
        Pair<List<List<LatLng>>, List<List<LatLng>>> bounds = getVisibleAreas(new ArrayList<>(serviceAreas), topVisibleBounds);
        List<List<LatLng>> visibleBounds = bounds.first;
        List<List<LatLng>> overlayBounds = bounds.second;

        if (!isNull(visibleBounds)) {
            // A change in the visible non-overlay rings, or a pending flag, sets areaState to
            // UNKNOWN. This forces computeAndShowArea to redraw.
            if (!ListUtils.safeEquals(lastHoles, visibleBounds) || pending) {
                areaState = AreaState.UNKNOWN;
                LOG.debug("getShownAreaBounds: holesBounds has changed or camera position unreliable");
            }
        } else {
            this.lastHoles = null;
        }

        // The first list holds non-overlay visible rings and the second holds all visible rings,
        // overlays included.
        return new AreaResult(visibleBounds, overlayBounds, resolveAreaState(polygons, holes));
    }

    private Pair<List<List<LatLng>>, List<List<LatLng>>> getVisibleAreas(final Collection<PaymentMethodMap> zones,
                                                                         final LatLngBounds visibleBounds) {

        final List<List<LatLng>> accessibleBounds = new ArrayList<>();
        final List<List<LatLng>> insideBounds = new ArrayList<>();

        if (!ListUtils.isEmpty(zones)) {
            for (PaymentMethodMap zone : zones) {
                final LatLngBounds.Builder builderZ = LatLngBounds.builder();

                final List<LatLng> list = zone.getGoogleTypLatLngList();

                for (LatLng latLng : list) {
                    builderZ.include(latLng);
                }

                // A zone counts when its bounding box meets the view and its ring is not already
                // in the non-overlay list. A duplicate of an overlay ring is still added. A zone
                // with no points makes build() throw.
                final boolean isInside = boundsIntersect(builderZ.build(), visibleBounds)
                        && !(accessibleBounds.contains(list));

                if (isInside) {
                    if (!zone.isOverlay()) {
                        accessibleBounds.add(list);
                    }
                    insideBounds.add(list);
                }

                LOG.debug(String.format("getVisibleAreasBounds: %1$s with id %2$s is %3$s service zone", zone.getLabel(), zone.getId(), isInside ? "in" : "not in"));
            }
        }

        return new Pair<>(accessibleBounds, insideBounds);
    }

    /**
     * Moves the camera by -150 px horizontally and 150 px vertically, which is the fallback
     * whenever no valid target is found.
     */
    private CameraUpdate getScrollOffsetUpdate() { return CameraUpdateFactory.scrollBy(-150, 150); }

    private ExecutorService getExecutor() {
        // A shut-down executor is replaced, so submit always gets a running single-thread
        // executor.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public void checkLocationAsync(final LatLng location, final ResultCallback callback, RideSupplier supplier, RideSupplier... items) {
        // Starting a new check cancels the previous one with interruption. A queued task that has
        // not started never runs, and the callback for the new task runs on the main thread.
        if (!isNull(pendingTask)) {
            pendingTask.cancel(true);
        }

        pendingTask = getExecutor().submit(new Runnable() {

            @Override
            public void run() {
                boolean allowed = isLocationAllowed(location, supplier, items);
                ActivityUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(allowed);
                    }
                });
            }
        });
    }

    public boolean isLocationAllowed(final LatLng location, RideSupplier supplier, RideSupplier... items) {
        // Requires loaded polygons. The location must be supported for supplier, as decided by
        // LocationUtils.isSupportedBy, and must not be supported by any of items.
        return !isPolygonMapEmpty() && LocationUtils.isSupportedBy(location, polygonsById.values(), supplier)
                && !LocationUtils.isSupportedByAny(location, polygonsById.values(), items);
    }

    /**
     * Uses the same inside-area test as getFillColor, so new borders match the dim fill color.
     */
    private int getBorderColor() {
        return isCameraInsideArea()
                ? ContextCompat.getColor(activity, R.color.dim_map_border_color)
                : ContextCompat.getColor(activity, R.color.colorOutOfZoneBorder);
    }

    /* **********************************************************
     * DIM-polygon methods
     * *********************************************************/

    void showDimPolygon() {
        // The wanted visibility is recorded even before dimPolygon exists. updateVisibility and
        // createOutOfZonePolygons apply it later. The related shapes are toggled only when the dim
        // polygon's own visibility changes.
        visible = true;
        if (nonNull(dimPolygon) && !dimPolygon.isVisible()) {
            dimPolygon.setVisible(true);
            if (!ListUtils.isEmpty(outOfZonePolygons)) {
                for (Polygon polygon : outOfZonePolygons) {
                    polygon.setVisible(true);
                }
            }

            if (ListUtils.isEmpty(borderPolylines)) {
                return;
            }
            for (Polyline polyline : borderPolylines) {
                polyline.setVisible(true);
            }
        }
    }

    void hideDimPolygon() {
        // Mirrors showDimPolygon: the flag is stored first, and the out-of-zone polygons and
        // borders follow the dim polygon.
        visible = false;
        if (nonNull(dimPolygon) && dimPolygon.isVisible()) {
            dimPolygon.setVisible(false);

            if (!ListUtils.isEmpty(outOfZonePolygons)) {
                for (Polygon polygon : outOfZonePolygons) {
                    polygon.setVisible(false);
                }
            }
            if (ListUtils.isEmpty(borderPolylines)) {
                return;
            }
            for (Polyline polyline : borderPolylines) {
                polyline.setVisible(false);
            }
        }
    }

    private void updateVisibility() {
        // Runs after every area computation, so shapes created during a draw take the last
        // visibility that was requested.
        if (visible) {
            showDimPolygon();
        } else {
            hideDimPolygon();
        }
    }

    public void clearProposal() {
        // The polygon is hidden before it is removed. inProposal is cleared so that animateDimming
        // runs again.
        hideProposalPolygon();
        inProposal = false;
        if (nonNull(proposalPolygon)) {
            //remove proposal polygon
            proposalPolygon.remove();
            proposalPolygon = null;
        }
    }

    public boolean isCameraInsideArea() {
        // Tests the current camera target against the service area, so the answer follows every
        // camera move.
        return isInServiceArea(map.getCameraPosition().target);
    }

    public boolean hasNoServiceArea() {
        return ListUtils.isEmpty(serviceAreas);
    }

    public boolean isPolygonMapEmpty() {
        return isNull(polygonsById) || polygonsById.values().isEmpty();
    }

    public void refreshPolygons() {
        // A reset happens only when out-of-zone polygons exist or the service areas differ from
        // the full set. It clears exclusions, removes those polygons and the overlay polylines,
        // then redraws with every polygon.
        if (!(ListUtils.isEmpty(outOfZonePolygons)) || !ListUtils.safeEquals(serviceAreas, allPolygons)) {
            excludedPolygons = null;
            if (nonNull(outOfZonePolygons)) {
                for (Polygon polygon : outOfZonePolygons) {
                    polygon.remove();
                }
                outOfZonePolygons = null;
            }
            //remove overlays
            if (nonNull(overlayPolylines)) {
                for (Polyline borderPolyline : overlayPolylines) {
                    borderPolyline.remove();
                }
                overlayPolylines = null;
            }

            if (nonNull(allPolygons)) {
                setServiceAreas(allPolygons);
            }
        }

        // The remembered location is always forgotten, so the next applyServiceAreaData shows the
        // full merged list.
        lastLocation = null;
    }

    /* **********************************************************
     * PROPOSAL-polygon methods
     * *********************************************************/

    public void showProposalArea() {
        // Setting inProposal blocks animateDimming until clearProposal. The world-covering
        // proposal polygon is created only once.
        inProposal = true;
        if (nonNull(map) && isNull(proposalPolygon)) {
            proposalPolygon = map.addPolygon(
                    new PolygonOptions()
                            .addAll(WORLD_POINTS)
                            .geodesic(true)
                            .strokeWidth(0)
                            .fillColor(getProposalColor())
            );
            showProposalPolygon();
        }
    }

    private void hideProposalPolygon() {
        if (nonNull(proposalPolygon) && proposalPolygon.isVisible()) {
            proposalPolygon.setVisible(false);
        }
    }

    private void showProposalPolygon() {
        if (nonNull(proposalPolygon) && !proposalPolygon.isVisible()) {
            proposalPolygon.setVisible(true);
        }
    }

    /* **********************************************************
     * DESTINATION-polygon methods
     * *********************************************************/

    @Nullable
    public List<PaymentMethodMap> getPolygonsSnapshot() {
        // Returns a new list, so changes made by the caller do not alter polygonsById. It returns
        // null instead of an empty list when no polygons are loaded.
        return isPolygonMapEmpty()
                ? null
                : new ArrayList<>(polygonsById.values());
    }

    /* **********************************************************
     * POLYLINE border methods
     * *********************************************************/

    private void createBorderPolylines(List<List<LatLng>> listLatLng) {
        // Replaces the list reference only. drawArea removes the previous polylines itself.
        borderPolylines = new ArrayList<>();
        for (final List<LatLng> borderLatLng : listLatLng) {
            borderPolylines.add(createBorderPolyline(borderLatLng));
        }
    }

    /**
     * Requires dimPolygon to exist, because new borders copy its visibility.
     */
    private Polyline createBorderPolyline(List<LatLng> points) {
        PolylineOptions polylineOptions = new PolylineOptions()
                .color(getBorderColor())
                .width(AppConfig.MapConfig.getBorderWidth())
                .visible(dimPolygon.isVisible());

        polylineOptions.addAll(points);
        // Appending the first point closes the ring. The points list must be non-empty.
        polylineOptions.add(points.get(0));

        return map.addPolyline(polylineOptions);
    }

    /**
     * Comes from the global settings of the last response that had them, and is null until one
     * arrives.
     */
    @Nullable
    public String getDestinationBlockedMessage() {
        return destinationBlockedMessage;
    }
}
