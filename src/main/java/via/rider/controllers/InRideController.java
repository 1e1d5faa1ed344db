package via.rider.controllers;

import android.view.View;

import via.rider.components.map.InRideView;

/**
 * Drives the view shown while the rider is on board, with the toolbar above it; the in-ride part
 * of the screen is active while that view is shown.
 */
public class InRideController {

    private final InRideView inRideView;
    private final ToolbarController toolbarController;

    public InRideController(InRideView inRideView, ToolbarController toolbarController) {
        this.inRideView = inRideView;
        this.toolbarController = toolbarController;
    }

    public boolean isActive() {
        return inRideView.getVisibility() == View.VISIBLE;
    }
}
