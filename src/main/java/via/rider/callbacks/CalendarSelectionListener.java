package via.rider.callbacks;

import android.view.View;
import java.util.Date;

/**
 * Told the day the rider picked in the calendar.
 */
public interface CalendarSelectionListener {

    void onDateSelected(View view, Date date, boolean hasRides);
}
