package via.rider.eventbus.event;

import via.rider.controllers.PickupDropoffPresenter;

/**
 * Posted when the pickup address bar is tapped, with the pickup state at that time.
 */
public class PickupStateEvent {

    private final PickupDropoffPresenter.PickupState state;

    public PickupStateEvent(PickupDropoffPresenter.PickupState state) {
        this.state = state;
    }

    public PickupDropoffPresenter.PickupState getState() {
        return state;
    }
}
