/*
 * Looks up a suggested dropoff in the app's POI repository and shows a tappable view for it, or
 * hides the view when there is none. The search scans every POI once, skips those within the
 * same-place radius of the pickup and keeps the closest of the rest. A tap hides the view before
 * handing the point to the callback.
 */
package via.rider.controllers;

import android.location.Location;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.frontend.booking.area.PaymentMethodMap;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.repository.entities.PoiEntity;

/**
 * Offers a dropoff once the pickup is set in a service zone: the point of interest nearest to
 * the pickup (other than the pickup itself). Tapping the suggestion hands its point to the
 * callback.
 */
public class DropoffSuggestionsController {

    /* A POI closer than this many meters is the pickup itself */
    private static final float SAME_PLACE_METERS = 20f;

    private final View suggestionsView;

    public DropoffSuggestionsController(View suggestionsView) {
        this.suggestionsView = suggestionsView;
    }

    public void showSuggestionsIfNeeded(@Nullable LatLng pickup, @Nullable PaymentMethodMap zone, @Nullable View mapView,
                                        ActionCallback<LatLng> onSuggestionPicked) {
        // The zone is only checked for presence. Without a pickup or a zone no lookup runs and the
        // view is hidden.
        LatLng suggestion = pickup != null && zone != null ? nearestPoi(pickup) : null;
        if (suggestion == null) {
            hideSuggestions();
            return;
        }
        // Hiding first also clears this listener, so the suggestion is handed over once per
        // showing.
        suggestionsView.setOnClickListener(v -> {
            hideSuggestions();
            onSuggestionPicked.call(suggestion);
        });
        suggestionsView.setVisibility(View.VISIBLE);
    }

    public void hideSuggestions() {
        suggestionsView.setOnClickListener(null);
        suggestionsView.setVisibility(View.GONE);
    }

    @Nullable
    private static LatLng nearestPoi(LatLng pickup) {
        List<PoiEntity> pois = ViaRiderApplication.getInstance().getRepositories().getPoiRepository().getMapPoiList();
        // A null list gives no suggestion, and so does an empty one, since nearest stays null.
        if (pois == null) {
            return null;
        }
        LatLng nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        // Location.distanceBetween writes the metres into the first element; one array is reused
        // for every POI.
        float[] distance = new float[1];
        for (PoiEntity poi : pois) {
            LatLng point = poi.getLatLng();
            if (point == null) {
                continue;
            }
            Location.distanceBetween(pickup.latitude, pickup.longitude, point.latitude, point.longitude, distance);
            // Both bounds are strict. For POIs at 15, 80 and 40 metres, 15 is skipped as the
            // pickup, 80 is taken, then 40 replaces it. On a tie the earlier POI stays.
            if (distance[0] > SAME_PLACE_METERS && distance[0] < nearestDistance) {
                nearestDistance = distance[0];
                nearest = point;
            }
        }
        return nearest;
    }
}
