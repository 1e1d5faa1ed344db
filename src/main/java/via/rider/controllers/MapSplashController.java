package via.rider.controllers;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import tcl.lyon.R;
import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.SuggestionSelectedEvent;
import via.rider.frontend.booking.trip.TripSuggestion;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.model.Favorite;
import via.rider.model.FavoriteAddress;
import via.rider.model.Suggestion;
import via.rider.model.SuggestionAddress;
import via.rider.model.SuggestionType;
import via.rider.repository.FavoritesAddressRepository;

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
        showFavorites();
        suggestionsView.setVisibility(View.VISIBLE);
    }

    /**
     * The rider's home and work lead the suggestions: a tap on one the rider has set takes it as
     * the dropoff, on one not set yet (no name) adds it; the map hears the tap as a
     * SuggestionSelectedEvent with the row's position.
     */
    private void showFavorites() {
        if (!(suggestionsView instanceof ViewGroup)) {
            return;
        }
        ViewGroup bar = (ViewGroup) suggestionsView;
        bar.removeAllViews();
        int[] types = {Favorite.TYPE_HOME, Favorite.TYPE_WORK};
        for (int position = 0; position < types.length; position++) {
            Favorite favorite = null;
            for (Favorite saved : FavoritesAddressRepository.getInstance().getFavoritesList()) {
                favorite = saved.getType() == types[position] ? saved : favorite;
            }
            FavoriteAddress address = favorite != null ? favorite.getAddress() : null;
            Suggestion suggestion = new Suggestion(SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT, address == null
                    ? new SuggestionAddress("", null, null, 0, 0, types[position])
                    : new SuggestionAddress(address.getName(), address.getShortAddress(), address.getAddress(),
                    address.getLatitude(), address.getLongitude(), types[position]));
            TextView row = new TextView(bar.getContext());
            row.setPadding(24, 24, 24, 24);
            boolean home = types[position] == Favorite.TYPE_HOME;
            row.setText(address != null && !TextUtils.isEmpty(address.getName()) ? address.getName()
                    : bar.getContext().getString(home ? R.string.favorite_add_home : R.string.favorite_add_work));
            int rowPosition = position;
            row.setOnClickListener(v -> {
                hideSuggestions();
                ViaRiderApplication.getInstance().getEventBus().post(new SuggestionSelectedEvent(suggestion, rowPosition));
            });
            bar.addView(row);
        }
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
