/*
 * Room row for one searched address, flattening the fields of an android.location.Address into
 * columns. The ignored constructor builds a row from an Address and toAddress rebuilds one, while
 * Room reads rows through the no-argument constructor.
 */
package via.rider.repository.entities;

import android.location.Address;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Locale;

import via.rider.model.AddressType;

/**
 * One address of the last autocomplete search, kept per search side (pickup or dropoff) so the
 * search screen can show it again.
 */
@Entity(tableName = "searched_address")
public class AddressEntity {

    @PrimaryKey(autoGenerate = true)
    public long id;

    /** AddressType ordinal of the search side. */
    @ColumnInfo(name = "address_type")
    public int addressType;

    @ColumnInfo(name = "feature_name")
    public String featureName;

    @ColumnInfo(name = "address_line")
    public String addressLine;

    @ColumnInfo(name = "thoroughfare")
    public String thoroughfare;

    @ColumnInfo(name = "sub_thoroughfare")
    public String subThoroughfare;

    @ColumnInfo(name = "locality")
    public String locality;

    @ColumnInfo(name = "admin_area")
    public String adminArea;

    @ColumnInfo(name = "postal_code")
    public String postalCode;

    @ColumnInfo(name = "country_code")
    public String countryCode;

    @ColumnInfo(name = "country_name")
    public String countryName;

    @ColumnInfo(name = "has_location")
    public boolean hasLocation;

    @ColumnInfo(name = "latitude")
    public double latitude;

    @ColumnInfo(name = "longitude")
    public double longitude;

    public AddressEntity() {
    }

    /**
     * Only the fields copied below survive a round trip; Address extras, such as a prediction's
     * place id, are not stored.
     */
    @Ignore
    public AddressEntity(Address address, AddressType addressType) {
        this.addressType = addressType.ordinal();
        featureName = address.getFeatureName();
        // getMaxAddressLineIndex is -1 for an address without lines, so null is stored then; of
        // several lines only the first is kept.
        addressLine = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        thoroughfare = address.getThoroughfare();
        subThoroughfare = address.getSubThoroughfare();
        locality = address.getLocality();
        adminArea = address.getAdminArea();
        postalCode = address.getPostalCode();
        countryCode = address.getCountryCode();
        countryName = address.getCountryName();
        // Both coordinates must be present. Otherwise latitude and longitude stay 0.0, and the
        // flag tells this apart from a real point at 0,0.
        hasLocation = address.hasLatitude() && address.hasLongitude();
        if (hasLocation) {
            latitude = address.getLatitude();
            longitude = address.getLongitude();
        }
    }

    public Address toAddress() {
        // Uses the device's current default locale, not the locale of the address that was saved.
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(featureName);
        if (addressLine != null) {
            address.setAddressLine(0, addressLine);
        }
        address.setThoroughfare(thoroughfare);
        address.setSubThoroughfare(subThoroughfare);
        address.setLocality(locality);
        address.setAdminArea(adminArea);
        address.setPostalCode(postalCode);
        address.setCountryCode(countryCode);
        address.setCountryName(countryName);
        // Without a stored location the coordinates stay unset, so hasLatitude and hasLongitude
        // return false on the result.
        if (hasLocation) {
            address.setLatitude(latitude);
            address.setLongitude(longitude);
        }
        return address;
    }
}
