/*
 * Collects booking analytics as string key/value pairs in one mutable map. Each setter or track
 * method writes its keys there and replaces any earlier value for the same key. Two flags record
 * whether each address was newly added, and the start and selection times feed a duration.
 * getAnalyticsProperties returns a copy with that duration added, while getProperties hands out
 * the live map.
 */
package via.rider.model;

import com.google.android.gms.maps.model.LatLng;
import java.util.HashMap;
import java.util.Map;
import via.rider.controllers.PickupDropoffPresenter;

/**
 * Records how the rider set the pickup and the dropoff (typed, picked, favorite, moved pin), for the analytics of the booking.
 */
public class LocationSelectionTracker {

    /**
     * One map shared by every method, and later writes win. For example, trackFavorite after
     * trackSelection overwrites pickup_source with "favorite".
     */
    private final Map<String, String> properties = new HashMap<>();
    private long startTime;
    private long selectionTime;
    private boolean pickupAddressAdded;
    private boolean dropoffAddressAdded;
    private String typeInType;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSelectionTime(long selectionTime) {
        this.selectionTime = selectionTime;
    }

    public void setSelectionSource(String source) {
        properties.put("selection_source", source);
    }

    /**
     * Stores the int as its decimal string, e.g. 3 becomes "3".
     */
    public void setSelectionSource(int source) {
        setSelectionSource(String.valueOf(source));
    }

    public void setPickupSource(String source) {
        properties.put("pickup_source", source);
    }

    public void trackPickupSource(String source) {
        setPickupSource(source);
        pickupAddressAdded = true;
    }

    public void trackDropoffSource(String source) {
        properties.put("dropoff_source", source);
        dropoffAddressAdded = true;
    }

    public void setPickupSelectionOption(String option) {
        properties.put("pickup_selection_option", option);
        // typeInType follows whichever of the two selection-option setters was called last.
        typeInType = "pickup";
    }

    public void setDropoffSelectionOption(String option) {
        properties.put("dropoff_selection_option", option);
        typeInType = "dropoff";
    }

    /** Which address was last typed in: "pickup" or "dropoff". */
    public String getTypeInType() {
        return typeInType;
    }

    public void setPassengerCount(int passengerCount) {
        properties.put("num_of_pax", String.valueOf(passengerCount));
    }

    /** A suggestion picked on the map screen, at its position in the list. */
    public void track(Suggestion suggestion, int position) {
        properties.put("suggestion_type", String.valueOf(suggestion.getType()));
        properties.put("suggestion_position", String.valueOf(position));
    }

    public void trackFavorite(int favoriteIndex, LocationSelectionState state) {
        // Writes the same source keys as trackPickupSource, trackDropoffSource and trackSelection,
        // but leaves the added flags as they were.
        properties.put(state == LocationSelectionState.PICKUP ? "pickup_source" : "dropoff_source", "favorite");
        properties.put("favorite_index", String.valueOf(favoriteIndex));
    }

    /** An address picked on the search screen; a new address (not a favorite or stop) is one to add. */
    public void trackSelection(boolean activityResult, boolean manualSelection, boolean poiStop, int bookingStep, LocationSelectionState state) {
        // The order of the checks decides the source: poiStop first, then manualSelection, then
        // activityResult, otherwise "suggestion". For example, poiStop false, manualSelection true
        // and activityResult true gives "manual".
        String source = poiStop ? "poi" : manualSelection ? "manual" : activityResult ? "search" : "suggestion";
        if (state == LocationSelectionState.PICKUP) {
            properties.put("pickup_source", source);
            // Set again on every selection, so a later pick that isn't manual clears an earlier
            // true.
            pickupAddressAdded = manualSelection;
        } else {
            properties.put("dropoff_source", source);
            dropoffAddressAdded = manualSelection;
        }
        properties.put("booking_step", String.valueOf(bookingStep));
    }

    public void setLocations(PickupDropoffPresenter presenter, LatLng pickup, LatLng dropoff) {
        update(presenter, pickup, dropoff);
    }

    public void update(PickupDropoffPresenter presenter, LatLng pickup, LatLng dropoff) {
        // A null point writes nothing, so the map keeps any coordinates recorded before.
        if (pickup != null) {
            properties.put("pickup_lat", String.valueOf(pickup.latitude));
            properties.put("pickup_lng", String.valueOf(pickup.longitude));
        }
        if (dropoff != null) {
            properties.put("dropoff_lat", String.valueOf(dropoff.latitude));
            properties.put("dropoff_lng", String.valueOf(dropoff.longitude));
        }
    }

    public boolean isPickupAddressAdded() {
        return pickupAddressAdded;
    }

    public boolean isDropoffAddressAdded() {
        return dropoffAddressAdded;
    }

    public Map<String, String> getProperties() {
        // Returns the live map, so callers see later updates, and any change they make alters what
        // is tracked.
        return properties;
    }

    /** The properties, with the seconds the selection took. */
    public Map<String, String> getAnalyticsProperties() {
        // Works on a copy, so the duration key never enters the stored map.
        Map<String, String> copy = new HashMap<>(properties);
        // Added only when a start time was set and the selection is not earlier than it. Integer
        // division truncates, e.g. start 1000 and selection 4500 give "3".
        if (startTime > 0 && selectionTime >= startTime) {
            copy.put("selection_duration_sec", String.valueOf((selectionTime - startTime) / 1000));
        }
        return copy;
    }

    public Map<String, String> toEventProperties() {
        return getAnalyticsProperties();
    }
}
