package via.rider.components;

import android.view.View;

/**
 * A click on an address bar or the profile photo.
 */
public interface AddressClickListener extends View.OnClickListener {
}
