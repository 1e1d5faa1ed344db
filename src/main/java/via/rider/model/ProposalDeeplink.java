package via.rider.model;

import android.text.TextUtils;
import com.google.android.gms.maps.model.LatLng;
import java.io.Serializable;

/**
 * A deeplink that asks for a proposal: the destination (and pickup), passengers and the quote the link showed.
 */
public class ProposalDeeplink implements Serializable {

    private final String address;
    private final LatLng latLng;
    private final String pickupAddress;
    private final LatLng pickupLatLng;
    private final Integer passengerCount;
    private final Integer quoteEtaInMinutes;
    private final Integer quotePriceInCents;
    private final String referrer;
    private final boolean addressPreferred;
    private LatLng location;
    private boolean geocoded;

    public ProposalDeeplink(String address, LatLng latLng, String pickupAddress, LatLng pickupLatLng, Integer passengerCount,
                            Integer quoteEtaInMinutes, Integer quotePriceInCents, String referrer, boolean addressPreferred) {
        this.address = address;
        this.latLng = latLng;
        this.pickupAddress = pickupAddress;
        this.pickupLatLng = pickupLatLng;
        this.passengerCount = passengerCount;
        this.quoteEtaInMinutes = quoteEtaInMinutes;
        this.quotePriceInCents = quotePriceInCents;
        this.referrer = referrer;
        this.addressPreferred = addressPreferred;
        this.location = latLng;
    }

    /** The destination's address. */
    public String getAddress() {
        return address;
    }

    /** The destination's location as the link gave it. */
    public LatLng getLatLng() {
        return latLng;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public LatLng getPickupLatLng() {
        return pickupLatLng;
    }

    public Integer getPassengerCount() {
        return passengerCount;
    }

    public Integer getQuoteEtaInMinutes() {
        return quoteEtaInMinutes;
    }

    public Integer getQuotePriceInCents() {
        return quotePriceInCents;
    }

    public String getReferrer() {
        return referrer;
    }

    /** The address text is to be shown rather than the geocoded one. */
    public boolean isAddressPreferred() {
        return addressPreferred;
    }

    /** The destination's location, once resolved (geocoded from the address when the link had none). */
    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setGeocoded(boolean geocoded) {
        this.geocoded = geocoded;
    }

    /** The link's address is used as it is when it has one and it was not geocoded. */
    public boolean useDeeplinkAddress() {
        return !TextUtils.isEmpty(address) && !geocoded;
    }

    /** A link leads somewhere when it has a destination address or location. */
    public boolean isValid() {
        return latLng != null || !TextUtils.isEmpty(address);
    }
}
