/*
 * Turns a point into an address with one reverse-geocode request. find formats the point as
 * "lat,lng", reads the maps API key from resources, and sends both through an anonymous
 * BaseRequest whose createCall picks the endpoint. Only the answer's first entry is used;
 * toAddressData names it according to the AddressFinderOptions given at construction. An empty
 * answer and a failed request both end at the onError callback.
 */
package via.rider.util.address.finder;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import tcl.lyon.R;
import via.rider.frontend.GoogleApi;
import via.rider.frontend.booking.location.GeocodedAddress;
import via.rider.frontend.response.GeocodeResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.model.AddressData;

/**
 * Finds the street address of a point with Google's reverse geocoding.
 */
public class AddressFinder {

    private final Context context;
    private final AddressFinderOptions options;

    public AddressFinder(Context context, AddressFinderOptions options) {
        // The application context is kept, so a finder that outlives an activity does not hold
        // that activity.
        this.context = context.getApplicationContext();
        this.options = options;
    }

    /**
     * Answers with the first address found, or with an error when the request fails or nothing is
     * found.
     */
    public void find(AddressLookupRequest request, ActionCallback<AddressLookupResult> onResult, ActionCallback<Throwable> onError) {
        LatLng location = request.getLocation();
        // Locale.US keeps a dot as the decimal separator on any device language; %f gives six
        // decimals, so 45.75, 4.85 becomes "45.750000,4.850000".
        String latLng = String.format(Locale.US, "%f,%f", location.latitude, location.longitude);
        String apiKey = context.getString(R.string.string_google_maps_api_key);
        new BaseRequest<GeocodeResponse, String>(latLng, response -> {
            List<GeocodedAddress> addresses = response != null ? response.getGeocodedAddressList() : null;
            // A null response, an empty list and a blank first entry are all reported as errors;
            // later entries are never tried.
            if (addresses == null || addresses.isEmpty() || TextUtils.isEmpty(addresses.get(0).getFormattedAddress())) {
                onError.call(new IllegalStateException("No address found at " + latLng));
                return;
            }
            GeocodedAddress found = addresses.get(0);
            onResult.call(new AddressLookupResult(toAddressData(found.getFormattedAddress()), found.getLocationType()));
        }, onError::call) {
            @Override
            protected Call<GeocodeResponse> createCall(String point) {
                return getApi(GoogleApi.class).getGoogleReverseGeocode(apiKey, point);
            }
        }.send();
    }

    /**
     * With short names on, "12 Rue X, 69002 Lyon, France" gets the name "12 Rue X". Text with no
     * comma, or with a comma at index 0, keeps the whole text as its name.
     */
    private AddressData toAddressData(String formattedAddress) {
        int comma = formattedAddress.indexOf(',');
        String name = options.isShortName() && comma > 0 ? formattedAddress.substring(0, comma) : formattedAddress;
        return new AddressData(name, formattedAddress, null);
    }
}
