package via.rider.activities.pp.walking;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tcl.lyon.R;

import via.rider.frontend.GoogleApi;
import via.rider.frontend.booking.location.WalkingRouteRequest;
import via.rider.frontend.response.DirectionsResponse;
import via.rider.infra.frontend.APIManager;
import via.rider.infra.logging.ViaLogger;

/**
 * The map's walking routes (the map's view model): it fetches the walking directions from the
 * rider to the pickup (getRouteLoader) and, when the ride shows it, from the dropoff to the
 * destination (getRouteProvider), and publishes them in getRoutes(). While the tracker is paused
 * (the map is in the background) fetched routes are dropped.
 */
public class WalkingRouteService extends ViewModel {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(WalkingRouteService.class);

    private final WalkingRouteData routes = new WalkingRouteData();
    private final Tracker tracker = new Tracker();
    private final WalkingRouteState walkingRouteState = new WalkingRouteState();
    private final RouteLoader routeLoader = new RouteLoader();
    private final RouteProvider routeProvider = new RouteProvider();

    public WalkingRouteData getRoutes() {
        return routes;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public WalkingRouteState getWalkingRouteState() {
        return walkingRouteState;
    }

    public RouteLoader getRouteLoader() {
        return routeLoader;
    }

    public RouteProvider getRouteProvider() {
        return routeProvider;
    }

    /**
     * Whether fetched routes are published (not while the map is in the background).
     */
    public static class Tracker {
        private volatile boolean paused;

        public void pause() {
            paused = true;
        }

        public void resume() {
            paused = false;
        }

        boolean isPaused() {
            return paused;
        }
    }

    /**
     * Whether the current ride shows the walk from the dropoff to the destination.
     */
    public static class WalkingRouteState {
        private volatile boolean showWalkToDestination;

        public void setShowWalkToDestination(boolean show) {
            showWalkToDestination = show;
        }

        boolean isShowWalkToDestination() {
            return showWalkToDestination;
        }
    }

    /**
     * Fetches the walk from the rider to the pickup.
     */
    public class RouteLoader {
        public void fetchWalkingRoute(Context context, WalkingRouteRequest request) {
            fetch(context, request, true);
        }
    }

    /**
     * Fetches the walk from the dropoff to the destination, when the ride shows it.
     */
    public class RouteProvider {
        public boolean isEnabled() {
            return walkingRouteState.isShowWalkToDestination();
        }

        public void fetchRoute(Context context, WalkingRouteRequest request) {
            fetch(context, request, false);
        }
    }

    private void fetch(Context context, WalkingRouteRequest request, boolean toPickup) {
        APIManager.getInstance().getApi(GoogleApi.class)
                .getDirections(asParam(request.getOrigin()), asParam(request.getDestination()),
                        context.getString(R.string.string_google_maps_api_key))
                .enqueue(new Callback<DirectionsResponse>() {
                    @Override
                    public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                        List<LatLng> route = toRoute(response.body());
                        if (route == null || tracker.isPaused()) {
                            return;
                        }
                        if (toPickup) {
                            routes.setPickupRoute(route);
                        } else {
                            routes.setDropoffRoute(route);
                        }
                    }

                    @Override
                    public void onFailure(Call<DirectionsResponse> call, Throwable error) {
                        LOGGER.warning("walking route failed: " + error.getMessage());
                    }
                });
    }

    private static String asParam(LatLng point) {
        return String.format(Locale.US, "%f,%f", point.latitude, point.longitude);
    }

    /**
     * The points of the first route's overview line (Google's encoded polyline), or null.
     */
    private static List<LatLng> toRoute(DirectionsResponse response) {
        if (response == null || response.getRoutes() == null || response.getRoutes().isEmpty()
                || response.getRoutes().get(0).getOverviewPolyline() == null) {
            return null;
        }
        String encoded = response.getRoutes().get(0).getOverviewPolyline().getPoints();
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (encoded != null && index < encoded.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int result = 0;
                int shift = 0;
                int b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
