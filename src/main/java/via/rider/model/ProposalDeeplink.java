package via.rider.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import com.google.android.gms.maps.model.LatLng;

/**
 * A deeplink that asks for a proposal: the destination (and pickup), passengers and the quote the link showed.
 */
public class ProposalDeeplink implements Parcelable {

    /** The link travels in intents as the parcelable extra "proposal_deeplink_extra". */
    public static final Creator<ProposalDeeplink> CREATOR = new Creator<ProposalDeeplink>() {
        @Override
        public ProposalDeeplink createFromParcel(Parcel in) {
            ProposalDeeplink deeplink = new ProposalDeeplink(in.readString(), in.readParcelable(LatLng.class.getClassLoader()),
                    in.readString(), in.readParcelable(LatLng.class.getClassLoader()), (Integer) in.readValue(null),
                    (Integer) in.readValue(null), (Integer) in.readValue(null), in.readString(), in.readInt() != 0);
            deeplink.location = in.readParcelable(LatLng.class.getClassLoader());
            deeplink.geocoded = in.readInt() != 0;
            return deeplink;
        }

        @Override
        public ProposalDeeplink[] newArray(int size) {
            return new ProposalDeeplink[size];
        }
    };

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

    /** The destination's location: the link's, or the one resolved for its address (setLocation). */
    public LatLng getLatLng() {
        return location;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(address);
        out.writeParcelable(latLng, flags);
        out.writeString(pickupAddress);
        out.writeParcelable(pickupLatLng, flags);
        out.writeValue(passengerCount);
        out.writeValue(quoteEtaInMinutes);
        out.writeValue(quotePriceInCents);
        out.writeString(referrer);
        out.writeInt(addressPreferred ? 1 : 0);
        out.writeParcelable(location, flags);
        out.writeInt(geocoded ? 1 : 0);
    }
}
