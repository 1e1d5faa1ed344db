package via.rider.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import via.rider.frontend.booking.area.PaymentMethodMap;
import via.rider.frontend.booking.area.PolygonGlobalSettings;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.booking.location.GeocodedAddress;
import via.rider.frontend.booking.location.Geometry;
import via.rider.frontend.booking.ride.RideInfo;
import via.rider.frontend.entity.city.CityInfo;
import via.rider.frontend.request.body.EnjoyTheRideStringsRequestBody;
import via.rider.frontend.request.concession.CityRequest;
import via.rider.frontend.request.concession.WhitelistRequest;
import via.rider.frontend.response.AutocompletePrediction;
import via.rider.frontend.response.AutocompleteResponse;
import via.rider.frontend.response.CityResponse;
import via.rider.frontend.response.DetailsResponse;
import via.rider.frontend.response.DirectionsResponse;
import via.rider.frontend.response.DirectionsRoute;
import via.rider.frontend.response.EncodedPolyline;
import via.rider.frontend.response.GeocodeResponse;
import via.rider.frontend.response.ManualSelectionWhitelistResponse;
import via.rider.frontend.response.PlaceDetails;
import via.rider.frontend.response.PlacesResponse;
import via.rider.frontend.response.Poi;
import via.rider.frontend.response.PoiListResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.frontend.response.SnapToRoadResponse;
import via.rider.frontend.response.SnappedPoint;

import static via.rider.backend.StandInBackend.uuid;

/**
 * Stand-in backend, part 2: the cities, their service areas, POIs and whitelisted spots, and the Google
 * web services (geocoding, place search and details, walking directions, street view metadata, snap to roads) answered
 * from the stand-in's own small list of places, both at Google's paths (GoogleApi, reached through
 * the app's host-rewriting interceptor) and through the backend's map proxy path.
 */
final class MapRoutes {

    private MapRoutes() {
    }

    static void register(StandInBackend backend) {
        BackendState state = backend.state;

        backend.route("/ops/rider/city/polygon/get", call -> {
            call.rider();
            double c = BackendState.AREA_HALF_SIDE;
            // the service area of the city asked for; of every city when none is
            long cityId = call.body.path("city_id").asLong(0);
            List<PaymentMethodMap> polygons = new ArrayList<>();
            for (BackendState.City city : BackendState.CITIES) {
                if (cityId == 0 || cityId == city.id) {
                    List<GeoPoint> square = Arrays.asList(new GeoPoint(city.lat - c, city.lng - c),
                            new GeoPoint(city.lat - c, city.lng + c), new GeoPoint(city.lat + c, city.lng + c),
                            new GeoPoint(city.lat + c, city.lng - c));
                    polygons.add(new PaymentMethodMap((int) city.id, city.id, city.name, square, false, false, false));
                }
            }
            return new ServiceAreaResponse(uuid(), polygons, polygons,
                    new PolygonGlobalSettings(Collections.emptyMap(), "We don't go there yet", false));
        });

        backend.route("/ops/rider/city/get", call -> {
            GeoPoint location = call.read(CityRequest.class).getLocation();
            // the city whose service area holds the point
            BackendState.City city = location == null ? BackendState.CITIES.get(0)
                    : BackendState.cityAt(location.getLat(), location.getLng());
            if (city == null) {
                throw new StandInBackend.Failure(400, "ServiceInactiveError", "There is no service at this place");
            }
            return new CityResponse(uuid(), new CityInfo(city.id, city.name, new GeoPoint(city.lat, city.lng)));
        });

        backend.route("/rider/trip/poi/get", call -> {
            List<String> types = call.read(via.rider.frontend.request.concession.PoiListRequest.class).getPoiTypes();
            List<Poi> pois = new ArrayList<>();
            for (BackendState.Place poi : state.pois) {
                if (types == null || types.isEmpty() || types.contains(poi.address)) {
                    pois.add(new Poi(Long.parseLong(poi.id), poi.name, poi.address, new GeoPoint(poi.lat, poi.lng)));
                }
            }
            return new PoiListResponse(uuid(), pois);
        });

        backend.route("/ops/rider/polygon/whitelist", call -> {
            call.rider();
            GeoPoint location = call.read(WhitelistRequest.class).getLocation();
            double lat = location == null ? BackendState.CENTER_LAT : location.getLat();
            double lng = location == null ? BackendState.CENTER_LNG : location.getLng();
            if (!BackendState.inServiceArea(lat, lng)) {
                return new ManualSelectionWhitelistResponse(uuid(), Collections.emptyList(), false, false,
                        "No service here", "Pick a spot inside the service area");
            }
            // the whitelisted spots: the POIs, nearest first
            List<BackendState.Place> spots = new ArrayList<>(state.pois);
            spots.sort((a, b) -> Double.compare(BackendState.distanceMeters(lat, lng, a.lat, a.lng),
                    BackendState.distanceMeters(lat, lng, b.lat, b.lng)));
            List<RideInfo> locations = new ArrayList<>();
            for (BackendState.Place spot : spots) {
                locations.add(new RideInfo(new GeoPoint(spot.lat, spot.lng), spot.name));
            }
            return new ManualSelectionWhitelistResponse(uuid(), locations, true, true, null, null);
        });

        backend.route("/account/rider/enjoy_ride/strings", call -> {
            // the texts are for where the rider is: the city there, the place nearest and how far the city's centre is
            EnjoyTheRideStringsRequestBody where = call.read(EnjoyTheRideStringsRequestBody.class);
            BackendState.City city = where.getLatitude() == null || where.getLongitude() == null ? null
                    : BackendState.cityAt(where.getLatitude(), where.getLongitude());
            Map<String, String> strings = new LinkedHashMap<>();
            strings.put("title", "Enjoy your ride" + (city != null ? " in " + city.name : ""));
            if (city != null && where.getDistance() != null) {
                strings.put("body", String.format(Locale.US, "Near %s, %.1f km from the centre of %s",
                        state.nearest(where.getLatitude(), where.getLongitude()).name, where.getDistance() / 1000, city.name));
            }
            return new DetailsResponse(uuid(), strings);
        });

        // Google's web services, at Google's own paths
        backend.route("/maps/api/geocode/json", call -> geocode(state, call.query));
        backend.route("/maps/api/place/autocomplete/json", call -> autocomplete(state, call.query));
        backend.route("/maps/api/place/details/json", call -> details(state, call.query));
        backend.route("/maps/api/directions/json", call -> directions(call.query));
        backend.route("/maps/api/streetview/metadata", call -> streetViewMetadata(call.query));
        backend.route("/v1/snapToRoads", call -> snapToRoads(call.query));

        // the same through the backend's map proxy: the body says which call it stands for
        backend.route("/rider/trip/map/api/get", call -> {
            call.rider();
            Map<String, String> params = StandInBackend.params(call.body);
            String type = call.text("request_type");
            if ("AUTOCOMPLETE".equals(type)) {
                return params.containsKey("placeid") ? details(state, params) : autocomplete(state, params);
            } else if ("DIRECTIONS".equals(type)) {
                return directions(params);
            } else if ("SNAP_TO_ROAD".equals(type)) {
                return snapToRoads(params);
            }
            return geocode(state, params);
        });
    }

    private static GeocodedAddress address(BackendState.Place place) {
        return new GeocodedAddress(place.address, place.id, null, new Geometry(new GeoPoint(place.lat, place.lng)));
    }

    static GeocodeResponse geocode(BackendState state, Map<String, String> query) {
        List<GeocodedAddress> results = new ArrayList<>();
        String latlng = query.get("latlng");
        if (latlng != null) {
            double[] point = point(latlng);
            if (point != null) {
                results.add(address(state.nearest(point[0], point[1])));
            }
        } else {
            // Google geocodes any address text, and a request with neither address nor latlng is
            // rejected as invalid. Here only places whose name or address contains the text, or
            // whose name the text contains, come back, and a blank or missing address gives
            // ZERO_RESULTS.
            for (BackendState.Place place : matches(state, query.get("address"))) {
                results.add(address(place));
            }
        }
        return new GeocodeResponse(results, results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    static AutocompleteResponse autocomplete(BackendState state, Map<String, String> query) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (BackendState.Place place : matches(state, query.get("input"))) {
            predictions.add(new AutocompletePrediction(place.name + ", " + place.address, place.id));
        }
        return new AutocompleteResponse(predictions, predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    static PlacesResponse details(BackendState state, Map<String, String> query) {
        String id = query.get("placeid");
        for (BackendState.Place place : state.places) {
            if (place.id.equals(id)) {
                return new PlacesResponse(new PlaceDetails(new Geometry(new GeoPoint(place.lat, place.lng)), place.name), "OK");
            }
        }
        return new PlacesResponse(null, "NOT_FOUND");
    }

    /** A walking route as one straight segment from origin to destination. */
    static DirectionsResponse directions(Map<String, String> query) {
        // Google's directions accept addresses and place ids as origin and destination. Here only
        // "lat,lng" text is read, so anything else gives NOT_FOUND. Other parameters, the travel
        // mode among them, are ignored.
        double[] from = point(query.get("origin"));
        double[] to = point(query.get("destination"));
        if (from == null || to == null) {
            return new DirectionsResponse(Collections.emptyList(), "NOT_FOUND");
        }
        return new DirectionsResponse(Collections.singletonList(
                new DirectionsRoute(new EncodedPolyline(encode(Arrays.asList(from, to))))), "OK");
    }

    /** Street view imagery is there for a point inside a service area, none outside. */
    static Map<String, Object> streetViewMetadata(Map<String, String> query) {
        // Google's metadata gives the position of the nearest panorama it has. Here the asked
        // point is echoed back as the location.
        double[] at = point(query.get("location"));
        if (at == null || !BackendState.inServiceArea(at[0], at[1])) {
            return StandInBackend.map("status", "ZERO_RESULTS");
        }
        return StandInBackend.map("status", "OK", "location", StandInBackend.map("lat", at[0], "lng", at[1]));
    }

    static SnapToRoadResponse snapToRoads(Map<String, String> query) {
        List<SnappedPoint> points = new ArrayList<>();
        String path = query.get("path");
        if (path != null) {
            // Google's Roads API moves each point onto the nearest road and gives it a place id
            // and its index in the path. Here each readable point comes back where it was, with no
            // place id, and unreadable parts of the path are dropped.
            for (String part : path.split("\\|")) {
                double[] point = point(part);
                if (point != null) {
                    points.add(new SnappedPoint(new GeoPoint(point[0], point[1]), null));
                }
            }
        }
        return new SnapToRoadResponse(points);
    }

    private static List<BackendState.Place> matches(BackendState state, String text) {
        List<BackendState.Place> found = new ArrayList<>();
        if (text == null || text.trim().isEmpty()) {
            return found;
        }
        String needle = text.trim().toLowerCase(Locale.ROOT);
        for (BackendState.Place place : state.places) {
            if (place.name.toLowerCase(Locale.ROOT).contains(needle) || place.address.toLowerCase(Locale.ROOT).contains(needle)
                    || needle.contains(place.name.toLowerCase(Locale.ROOT))) {
                found.add(place);
            }
        }
        return found;
    }

    /** "lat,lng" as two numbers, or null. */
    static double[] point(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Google's encoded polyline format. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
