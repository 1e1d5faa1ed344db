package via.rider.components;

import android.view.View;

/**
 * A click on a support action.
 */
public interface SafeClickListener extends View.OnClickListener {
}
