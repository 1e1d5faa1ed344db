package via.rider.controllers;

import android.view.View;

import androidx.annotation.Nullable;

import via.rider.model.LocationSelectionState;

/**
 * Drives the map's location buttons: the one that brings the camera back to the rider while an
 * address is picked, and the in-ride one that follows the vehicle otherwise.
 */
public class LocationButtonsController {

    private final View currentLocationButton;
    private final View inRideLocationButton;
    @Nullable
    private LocationSelectionState selectionState;

    public LocationButtonsController(View currentLocationButton, View inRideLocationButton) {
        this.currentLocationButton = currentLocationButton;
        this.inRideLocationButton = inRideLocationButton;
    }

    /**
     * Shows the buttons for the selection state; a state already shown is left alone unless
     * forced.
     */
    public void update(@Nullable LocationSelectionState selectionState, boolean animate, boolean force) {
        if (!force && selectionState == this.selectionState) {
            return;
        }
        this.selectionState = selectionState;
        boolean picking = selectionState != null;
        show(currentLocationButton, picking, animate);
        show(inRideLocationButton, !picking, animate);
    }

    private static void show(View button, boolean visible, boolean animate) {
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible && animate) {
            button.setAlpha(0f);
            button.animate().alpha(1f).start();
        }
    }
}
