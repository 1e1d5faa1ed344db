package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import tcl.lyon.R;

import via.rider.repository.entities.PoiEntity;

/**
 * The timetable of a public transport stop the rider tapped on the map, with the trip from the
 * origin to the stop's destination.
 */
public class PublicTransportTimetableActivity extends PlainScreenActivity {

    public static final String EXTRA_POI_ID = "via.rider.activities.PublicTransportTimetableActivity.EXTRA_POI_ID";
    public static final String EXTRA_POI_DESCRIPTION = "via.rider.activities.PublicTransportTimetableActivity.EXTRA_POI_DESCRIPTION";
    public static final String EXTRA_ORIGIN = "via.rider.activities.PublicTransportTimetableActivity.EXTRA_ORIGIN";
    public static final String EXTRA_DESTINATION = "via.rider.activities.PublicTransportTimetableActivity.EXTRA_DESTINATION";

    public static Intent createIntent(Context context, PoiEntity poi, LatLng origin, LatLng destination) {
        Intent intent = new Intent(context, PublicTransportTimetableActivity.class);
        intent.putExtra(EXTRA_POI_ID, poi.poiId);
        intent.putExtra(EXTRA_POI_DESCRIPTION, poi.getDescription());
        intent.putExtra(EXTRA_ORIGIN, origin);
        intent.putExtra(EXTRA_DESTINATION, destination);
        return intent;
    }

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_timetable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String stop = getIntent().getStringExtra(EXTRA_POI_DESCRIPTION);
        ((TextView) findViewById(R.id.plain_screen_text)).setText(stop != null ? stop : "");
    }
}
