package via.rider.eventbus.event;

import via.rider.model.SuggestedAddress;

/**
 * Posted when the rider picks an address on the search screen; the map screen takes it from there.
 */
public class AddressSelectedEvent {

    private final SuggestedAddress suggestedAddress;
    private final int favoriteAddressId;
    private final boolean favorite;
    private final boolean place;
    private final boolean activityResult;
    private final String lastInput;
    private final SuggestedAddress poiAddress;

    public AddressSelectedEvent(SuggestedAddress suggestedAddress, int favoriteAddressId, boolean favorite, boolean place,
                                boolean activityResult, String lastInput, SuggestedAddress poiAddress) {
        this.suggestedAddress = suggestedAddress;
        this.favoriteAddressId = favoriteAddressId;
        this.favorite = favorite;
        this.place = place;
        this.activityResult = activityResult;
        this.lastInput = lastInput;
        this.poiAddress = poiAddress;
    }

    /** The picked address, or the point of interest at its location when there is one. */
    public SuggestedAddress getSuggestedAddress() {
        return poiAddress != null ? poiAddress : suggestedAddress;
    }

    public boolean isValid() {
        return suggestedAddress != null;
    }

    /** What the rider had typed when the address was picked. */
    public String getLastInput() {
        return lastInput;
    }

    /** The address was picked from a suggestion (a favorite or a place), not typed by hand. */
    public boolean isFromSuggestion() {
        return favorite || place;
    }

    /** The address comes back from the search screen, not from the map. */
    public boolean isActivityResult() {
        return activityResult;
    }

    /** Neither a favorite nor a place was picked: the address was typed or set by hand. */
    public boolean isManualSelection() {
        return !favorite && !place;
    }

    @Override
    public String toString() {
        return "AddressSelectedEvent{favoriteAddressId=" + favoriteAddressId + ", favorite=" + favorite + ", place=" + place
                + ", activityResult=" + activityResult + ", lastInput=" + lastInput + "}";
    }
}
