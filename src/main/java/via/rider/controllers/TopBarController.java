package via.rider.controllers;

import android.view.View;

/**
 * Drives the top of the map screen: its views and the location button among them.
 */
public class TopBarController {

    private final View topViews;
    private final View locationButton;

    public TopBarController(View topViews, View locationButton) {
        this.topViews = topViews;
        this.locationButton = locationButton;
    }

    public void setTopViewsVisibility(int visibility) {
        topViews.setVisibility(visibility);
    }

    public void setLocationButtonVisibility(int visibility) {
        locationButton.setVisibility(visibility);
    }
}
