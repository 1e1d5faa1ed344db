package via.rider.exception;

import android.content.res.Resources;
import tcl.lyon.R;

/**
 * Thrown when the rider location is outside the service area.
 */
public class LocationNotSupportedException extends Exception {

    public LocationNotSupportedException(Resources resources) {
        super(resources.getString(R.string.proposal_out_of_via_zone));
    }
}
