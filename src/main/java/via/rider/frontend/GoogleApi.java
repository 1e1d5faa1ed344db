/*
 * Declares a Retrofit service that calls Google Maps web services directly: street view metadata,
 * forward and reverse geocoding, place autocomplete and details, road snapping and walking
 * directions. Each method returns an unexecuted Call, so no request is sent until the caller runs
 * execute or enqueue. Every URL here is absolute, so it replaces the base URL of the Retrofit
 * instance. Each method takes the key as a query parameter.
 */
package via.rider.frontend;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import via.rider.frontend.response.AutocompleteResponse;
import via.rider.frontend.response.DirectionsResponse;
import via.rider.frontend.response.GeocodeResponse;
import via.rider.frontend.response.PlacesResponse;
import via.rider.frontend.response.SnapToRoadResponse;

public interface GoogleApi {
    /**
     * heading is a boxed Double and may be null. Retrofit leaves out a query parameter whose value
     * is null, so a null heading requests metadata with no heading at all.
     */
    @GET("https://maps.googleapis.com/maps/api/streetview/metadata")
    Call<Object>
    getStreetViewMetadata(@Query("location")String location,  @Query("key")String key,  @Query("heading")Double heading );

    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    Call<GeocodeResponse>
    getGoogleReverseGeocode(@Query("key")String key,  @Query("latlng")String latlng);

    @GET("https://maps.googleapis.com/maps/api/place/autocomplete/json")
    Call<AutocompleteResponse> getAutocomplete( @Query("input")String input, @Query("key")String key, @Query("location")String location, @Query("radius")String radius,@Query("sessiontoken")String sessiontoken);


    /**
     * interpolate is a primitive boolean, so it is sent on every call, as the text true or false.
     */
    @GET("https://roads.googleapis.com/v1/snapToRoads")
    Call<SnapToRoadResponse> getSnapToRoad( @Query("path")String path, @Query("interpolate")boolean interpolate, @Query("key")String key);


    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    Call<GeocodeResponse> getGoogleGeocode( @Query("key")String key,  @Query("address")String address);

    @GET("https://maps.googleapis.com/maps/api/place/details/json?fields=geometry,name")
    Call<PlacesResponse> getPlaces(@Query("placeid")String placeid,  @Query("key")String key,@Query("sessiontoken")String sessiontoken);

    @GET("https://maps.googleapis.com/maps/api/directions/json?mode=walking&alternatives=false")
    Call<DirectionsResponse> getDirections( @Query("origin")String origin,  @Query("destination")String destination, @Query("key")String key);

}
