package via.rider.util.address;

import com.google.android.gms.maps.model.LatLng;

import via.rider.callbacks.AddressListener;
import via.rider.callbacks.AddressResolvedListener;
import via.rider.callbacks.QuoteListener;
import via.rider.model.AddressType;

/**
 * A request to name the point the rider picked for a side: the point, the side, whether the
 * point was picked inside a selection polygon (then the screen's own address text is used), and
 * who gets the address.
 */
public class ResolveAddressRequest {

    private final LatLng center;
    private final AddressType location;
    private final boolean polygonSelection;
    private final QuoteListener listener;

    public ResolveAddressRequest(LatLng center, AddressType location, boolean polygonSelection, QuoteListener listener) {
        this.center = center;
        this.location = location;
        this.polygonSelection = polygonSelection;
        this.listener = listener;
    }

    public ResolveAddressRequest(LatLng center, AddressType location, boolean polygonSelection, AddressListener listener) {
        this(center, location, polygonSelection, (QuoteListener) listener::onAddress);
    }

    public ResolveAddressRequest(LatLng center, AddressType location, boolean polygonSelection, AddressResolvedListener listener) {
        this(center, location, polygonSelection, (QuoteListener) address -> listener.onAddressResolved(address != null ? address.getAddress() : null));
    }

    public LatLng getCenter() {
        return center;
    }

    public AddressType getLocation() {
        return location;
    }

    public boolean isPolygonSelection() {
        return polygonSelection;
    }

    public QuoteListener getListener() {
        return listener;
    }
}
