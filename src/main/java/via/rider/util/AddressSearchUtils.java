/*
 * Builds address search suggestions from two sources: the stored favorites, listed synchronously,
 * and Google Places autocomplete, queried through BaseRequest and biased to the city centre. A
 * picked prediction carries only text and a place id, so resolvePlaceId fetches its coordinates.
 * Both Google calls share a static session token: searches reuse it, and resolving a place swaps
 * in a fresh one.
 */
package via.rider.util;

import android.app.Activity;
import android.location.Address;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import retrofit2.Call;
import tcl.lyon.R;
import via.rider.ViaRiderApplication;
import via.rider.frontend.GoogleApi;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.entity.city.CityInfo;
import via.rider.frontend.response.AutocompletePrediction;
import via.rider.frontend.response.AutocompleteResponse;
import via.rider.frontend.response.PlaceDetails;
import via.rider.frontend.response.PlacesResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.AddressItem;
import via.rider.model.AddressType;
import via.rider.model.FavoriteAddress;
import via.rider.model.SuggestionItem;
import via.rider.repository.FavoritesAddressRepository;

/**
 * The address search's suggestions: the rider's favorites and Google's autocomplete predictions
 * around the city, and the coordinates of a picked prediction.
 */
public final class AddressSearchUtils {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(AddressSearchUtils.class);

    /** The key under which the search screen reads a prediction's place id. */
    public static final String EXTRA_PLACE_ID = "via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID";

    /** Predictions are biased to this distance (meters) around the city centre. */
    private static final int CITY_RADIUS_METERS = 50000;

    /** One autocomplete session lasts until a prediction is resolved. */
    private static String sSessionToken = UUID.randomUUID().toString();

    public interface SuggestionCallback {
        void onSuggestionSelected(SuggestionItem suggestionItem);

        void onSuggestionError();
    }

    private AddressSearchUtils() {
    }

    /**
     * The favorites as suggestions, each with its position as favorite id; the favorite being
     * edited ({@code favoriteId}) is left out.
     */
    public static List<AddressItem> getFavoriteAddresses(FavoritesAddressRepository repository, int favoriteId) {
        List<AddressItem> items = new ArrayList<>();
        List<FavoriteAddress> favorites = repository.getFavorites();
        // The loop index is the favorite id, so favoriteId 2 skips the third favorite, and a value
        // outside 0 to size-1, such as -1, skips none.
        for (int i = 0; i < favorites.size(); i++) {
            if (i == favoriteId) {
                continue;
            }
            FavoriteAddress favorite = favorites.get(i);
            // Each favorite item keeps its list position as favorite id and passes 0 as the last
            // argument.
            items.add(new AddressItem(favorite.getName(), favorite.getAddress(), favorite.getShortAddress(),
                    new GeoPoint(favorite.getLatitude(), favorite.getLongitude()), i, 0));
        }
        return items;
    }

    /**
     * Google's predictions for the text; an empty list when the request fails.
     */
    public static void searchAddresses(Activity activity, String query, CityInfo cityInfo,
                                       ActionCallback<ArrayList<Address>> callback, AddressType addressType,
                                       GoogleApiClient googleApiClient) {
        String apiKey = activity.getString(R.string.string_google_maps_api_key);
        GeoPoint center = cityInfo != null ? cityInfo.getCityCenter() : null;
        // The location bias needs both coordinates; with no city, no centre or a missing
        // coordinate, location and radius both stay null.
        String location = center != null && center.getLat() != null && center.getLng() != null
                ? String.format(Locale.US, "%f,%f", center.getLat(), center.getLng()) : null;
        String radius = location != null ? String.valueOf(CITY_RADIUS_METERS) : null;
        new BaseRequest<AutocompleteResponse, String>(query, response -> {
            ArrayList<Address> addresses = new ArrayList<>();
            // A null response, or one without predictions, yields an empty list rather than an
            // error.
            List<AutocompletePrediction> predictions = response != null ? response.getPredictions() : null;
            if (predictions != null) {
                for (AutocompletePrediction prediction : predictions) {
                    Address address = new Address(Locale.getDefault());
                    // The description serves as both the name and the first line, and the place id
                    // travels in the extras under EXTRA_PLACE_ID for the later lookup.
                    address.setFeatureName(prediction.getDescription());
                    address.setAddressLine(0, prediction.getDescription());
                    Bundle extras = new Bundle();
                    extras.putString(EXTRA_PLACE_ID, prediction.getPlaceId());
                    address.setExtras(extras);
                    addresses.add(address);
                }
            }
            callback.call(addresses);
        }, error -> {
            // Failures are logged and answered with an empty list, so the caller gets the same
            // kind of callback on success and on error.
            LOGGER.error("searchAddresses failed for " + addressType, error);
            callback.call(new ArrayList<>());
        }) {
            @Override
            protected Call<AutocompleteResponse> createCall(String input) {
                // Every search before a resolve sends the same session token, which groups those
                // requests into one autocomplete session.
                return getApi(GoogleApi.class).getAutocomplete(input, apiKey, location, radius, sSessionToken);
            }
        }.send();
    }

    /**
     * Looks up the coordinates of a picked prediction and hands on the suggestion with them.
     */
    public static void resolvePlaceId(SuggestionItem suggestion, SuggestionCallback callback) {
        String apiKey = ViaRiderApplication.getInstance().getString(R.string.string_google_maps_api_key);
        // The current token is captured for this request and replaced at once, so the lookup
        // reuses the token its predictions were fetched with, and any later search sends a new
        // one.
        String sessionToken = sSessionToken;
        sSessionToken = UUID.randomUUID().toString();
        new BaseRequest<PlacesResponse, String>(suggestion.getPlaceId(), response -> {
            PlaceDetails details = response != null ? response.getResult() : null;
            GeoPoint point = details != null && details.getGeometry() != null ? details.getGeometry().getLocation() : null;
            // A missing response, result, geometry or location each ends in onSuggestionError.
            if (point == null) {
                callback.onSuggestionError();
                return;
            }
            AddressItem item = suggestion.getAddressItem();
            // The new item copies every field of the picked one except its point, which becomes
            // the resolved coordinates; the suggestion type is kept as well.
            AddressItem resolved = new AddressItem(item.getName(), item.getAddress(), item.getShortAddress(), point,
                    item.getFavoriteId(), item.getBookingStep());
            callback.onSuggestionSelected(new SuggestionItem(resolved, suggestion.getType()));
        }, error -> {
            LOGGER.error("resolvePlaceId failed", error);
            callback.onSuggestionError();
        }) {
            @Override
            protected Call<PlacesResponse> createCall(String placeId) {
                return getApi(GoogleApi.class).getPlaces(placeId, apiKey, sessionToken);
            }
        }.send();
    }
}
