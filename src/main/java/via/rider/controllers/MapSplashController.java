package via.rider.controllers;

import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import via.rider.frontend.booking.trip.TripSuggestion;
import via.rider.infra.interfaces.ActionCallback;

/**
 * Drives the splash that covers the map while it gets ready, and the trip suggestion shown once
 * it is gone. Suggestions are offered once per screen until reset.
 */
public class MapSplashController {

    private final View splash;
    private final View suggestionsView;
    private boolean suggestionsShown;
    @Nullable
    private TripSuggestion tripSuggestion;

    public MapSplashController(View splash, View suggestionsView) {
        this.splash = splash;
        this.suggestionsView = suggestionsView;
    }

    public void hide() {
        splash.setVisibility(View.GONE);
    }

    public boolean isShowingSuggestions() {
        return suggestionsShown;
    }

    public void setSuggestionsShown(boolean suggestionsShown) {
        this.suggestionsShown = suggestionsShown;
    }

    /**
     * Offers the trip suggestion; taking it moves the map to where the rider looks.
     */
    public void showDropoffSuggestions(@Nullable LatLng currentLatLng, @Nullable TripSuggestion tripSuggestion,
                                       @Nullable VisibleRegion visibleRegion, ActionCallback<LatLng> onPicked) {
        this.tripSuggestion = tripSuggestion;
        LatLng target = visibleRegion != null ? visibleRegion.latLngBounds.getCenter() : currentLatLng;
        suggestionsView.setOnClickListener(v -> {
            hideSuggestions();
            if (target != null) {
                onPicked.call(target);
            }
        });
        suggestionsView.setVisibility(View.VISIBLE);
    }

    public void hideSuggestions() {
        suggestionsView.setOnClickListener(null);
        suggestionsView.setVisibility(View.GONE);
    }

    public void reset() {
        hideSuggestions();
        suggestionsShown = false;
        tripSuggestion = null;
        splash.setVisibility(View.VISIBLE);
    }
}
