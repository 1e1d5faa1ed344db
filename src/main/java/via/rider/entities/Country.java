package via.rider.entities;

import java.io.Serializable;

/**
 * A country the rider can pick for a phone number: its name, ISO 3166 two-letter code and
 * international calling code ("+1"). The country picker also uses it, with empty codes, for the
 * letter headers of its list.
 */
public class Country implements Serializable {

    private final String name;
    private final String iso;
    private final String phoneCode;
    private final int flagResId;

    public Country(String name, String iso, String phoneCode, int flagResId) {
        this.name = name;
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.flagResId = flagResId;
    }

    public String getName() {
        return name;
    }

    public String getIso() {
        return iso;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Country)) {
            return false;
        }
        Country other = (Country) o;
        return name.equals(other.name) && iso.equals(other.iso) && phoneCode.equals(other.phoneCode);
    }

    @Override
    public int hashCode() {
        return (name.hashCode() * 31 + iso.hashCode()) * 31 + phoneCode.hashCode();
    }

    @Override
    public String toString() {
        return name + " (" + iso + ") " + phoneCode;
    }
}
