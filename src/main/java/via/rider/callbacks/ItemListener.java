/*
 * Single-method callback that hands an ItemData item to its listener.
 */
package via.rider.callbacks;

import via.rider.frontend.booking.item.ItemData;

public interface ItemListener{
    void onItem(ItemData itemData);
}
