package via.rider.controllers;

import via.rider.eventbus.event.MapViewState;

/**
 * Keeps what the map screen shows of the trip: nothing yet, the pickup and dropoff being set, or
 * a proposal for them.
 */
public class TripController {

    private MapViewState viewState = MapViewState.NONE;

    public void setViewState(MapViewState viewState) {
        this.viewState = viewState;
    }

    public MapViewState getViewState() {
        return viewState;
    }
}
