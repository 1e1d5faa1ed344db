/*
 * Keeps the sheet's state as an int and mirrors it on the sheet's visibility. It also stores the
 * pickup marker, pickup stop and callback from the last showSuggestions call. The search checks
 * combine the two: expanded with no stored marker is a pickup search, and expanded with one is a
 * dropoff search. refreshSuggestions reuses the stored marker, and reset clears the stored values,
 * hides the suggestions and collapses the sheet.
 */
package via.rider.controllers;

import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import via.rider.frontend.booking.ride.RideStop;
import via.rider.infra.interfaces.ActionCallback;

/**
 * Drives the map screen's bottom sheet of address suggestions and its confirm button. The sheet
 * is collapsed, expanded for a search, or hidden (BottomSheetBehavior's states); with a pickup
 * marker on the map the search is for the dropoff, otherwise for the pickup. Picking a suggestion
 * hands its point to the callback given.
 */
public class BottomSheetController {

    /**
     * In setState only STATE_HIDDEN changes the sheet's visibility; expanded and collapsed differ
     * only in what isExpanded and the search checks report.
     */
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    private final View sheet;
    private final View suggestionsView;
    @Nullable
    private final View confirmButton;
    private final int topOffset;

    /**
     * The constructor does not touch the sheet's visibility, so isShown follows the layout until
     * setState is first called.
     */
    private int state = STATE_COLLAPSED;
    @Nullable
    private Marker pickupMarker;
    @Nullable
    private RideStop pickupStop;
    @Nullable
    private ActionCallback<LatLng> suggestionCallback;

    public BottomSheetController(View sheet, View suggestionsView, @Nullable View confirmButton, int topOffset) {
        this.sheet = sheet;
        this.suggestionsView = suggestionsView;
        this.confirmButton = confirmButton;
        this.topOffset = topOffset;
    }

    /* ---------- state ---------- */

    public void setState(int state) {
        this.state = state;
        // GONE rather than INVISIBLE, so the sheet takes no space and getBottomOffset reports 0.
        sheet.setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
    }

    public void collapse() {
        setState(STATE_COLLAPSED);
    }

    public boolean isExpanded() {
        return state == STATE_EXPANDED;
    }

    public boolean isSheetOpen() {
        // Both checks are needed: a sheet made GONE by other code while the state is still
        // collapsed counts as closed.
        return state != STATE_HIDDEN && isShown();
    }

    public boolean isShown() {
        return sheet.getVisibility() == View.VISIBLE;
    }

    public void setEnabled(boolean enabled) {
        sheet.setEnabled(enabled);
    }

    public int getTopOffset() {
        return topOffset;
    }

    public int getBottomOffset() {
        // The sheet's laid-out height while visible, for example 300 for a 300-pixel sheet, and 0
        // while hidden.
        return isShown() ? sheet.getHeight() : 0;
    }

    /* ---------- search ---------- */

    public boolean isPickupSearchActive() {
        return isExpanded() && pickupMarker == null;
    }

    public boolean isDropoffSearchActive() {
        return isExpanded() && pickupMarker != null;
    }

    /**
     * Shows suggestions around the pickup; the callback gets the point the rider picks.
     */
    public void showSuggestions(GoogleMap map, @Nullable RideStop pickupStop, @Nullable Marker pickupMarker,
                                ActionCallback<LatLng> callback) {
        this.pickupStop = pickupStop;
        this.pickupMarker = pickupMarker;
        this.suggestionCallback = callback;
        setSuggestionsVisibility(View.VISIBLE);
        if (pickupMarker != null) {
            // The marker's position is read at tap time, so a marker moved after this call reports
            // its new place; this listener calls the callback passed here, not the stored field.
            suggestionsView.setOnClickListener(v -> callback.call(pickupMarker.getPosition()));
        } else if (map != null && map.getCameraPosition() != null) {
            // Without a marker, the camera target is captured now, so later camera moves don't
            // change the point. The listener reads the stored field, so refreshSuggestions or
            // reset later retargets or silences it.
            LatLng center = map.getCameraPosition().target;
            suggestionsView.setOnClickListener(v -> {
                if (suggestionCallback != null) {
                    suggestionCallback.call(center);
                }
            });
        }
    }

    /**
     * The suggestions shown before come back, now reporting to this callback.
     */
    public void refreshSuggestions(ActionCallback<LatLng> callback) {
        this.suggestionCallback = callback;
        // Without a stored marker nothing is shown again here, but the new callback still takes
        // effect through a camera-centre listener set earlier.
        if (pickupMarker != null) {
            setSuggestionsVisibility(View.VISIBLE);
            suggestionsView.setOnClickListener(v -> callback.call(pickupMarker.getPosition()));
        }
    }

    public void setSuggestionsVisibility(int visibility) {
        suggestionsView.setVisibility(visibility);
    }

    public void setConfirmButtonVisibility(int visibility) {
        if (confirmButton != null) {
            confirmButton.setVisibility(visibility);
        }
    }

    public void setConfirmEnabled(boolean enabled) {
        if (confirmButton != null) {
            confirmButton.setEnabled(enabled);
        }
    }

    public void reset() {
        pickupMarker = null;
        pickupStop = null;
        suggestionCallback = null;
        // Dropping the listener keeps the hidden view from reaching the cleared callback or the
        // old marker.
        suggestionsView.setOnClickListener(null);
        setSuggestionsVisibility(View.GONE);
        // collapse goes through setState, so the sheet is made visible again even after being
        // hidden.
        collapse();
    }
}
