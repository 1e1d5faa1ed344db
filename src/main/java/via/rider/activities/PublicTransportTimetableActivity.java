package via.rider.activities;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import tcl.lyon.R;

import via.rider.repository.entities.PoiEntity;

/**
 * The timetable of a public transport stop the rider tapped on the map, with the trip from the
 * origin to the stop's destination.
 */
public class PublicTransportTimetableActivity extends PlainScreenActivity {

    public static final String EXTRA_POI = "via.rider.activities.PublicTransportTimetableActivity.EXTRA_POI";
    public static final String EXTRA_ORIGIN = "via.rider.activities.PublicTransportTimetableActivity.EXTRA_ORIGIN";
    public static final String EXTRA_DESTINATION = "via.rider.activities.PublicTransportTimetableActivity.EXTRA_DESTINATION";

    public static Intent createIntent(Context context, PoiEntity poi, LatLng origin, LatLng destination) {
        Intent intent = new Intent(context, PublicTransportTimetableActivity.class);
        intent.putExtra(EXTRA_POI, poi);
        intent.putExtra(EXTRA_ORIGIN, origin);
        intent.putExtra(EXTRA_DESTINATION, destination);
        return intent;
    }

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_timetable;
    }
}
