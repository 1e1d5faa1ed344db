/*
 * Single-method callback that passes an AddressData address to its listener.
 */
package via.rider.callbacks;

import via.rider.model.AddressData;

public interface QuoteListener {
    void onQuote(AddressData address);
}
