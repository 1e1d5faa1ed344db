package via.rider.controllers;

import android.view.View;

/**
 * Drives the pin in the middle of the map: raised while the rider edits the pickup by moving the
 * map, resting otherwise.
 */
public class PickupPinController {

    /* How far (in pixels) the pin rises while the map moves under it */
    private static final float LIFT = 24f;

    private final View pinView;
    private boolean editingPickup;

    public PickupPinController(View pinView) {
        this.pinView = pinView;
    }

    public void updatePinState(boolean editingPickup, boolean animate, boolean force) {
        if (!force && editingPickup == this.editingPickup) {
            return;
        }
        this.editingPickup = editingPickup;
        pinView.setVisibility(View.VISIBLE);
        float translation = editingPickup ? -LIFT : 0f;
        if (animate) {
            pinView.animate().translationY(translation).start();
        } else {
            pinView.setTranslationY(translation);
        }
    }
}
