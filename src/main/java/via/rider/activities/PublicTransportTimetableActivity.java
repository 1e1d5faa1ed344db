/*
 * Shows the departures of one public transport stop for the rider's trip and returns the one the
 * rider taps. createIntent packs the stop's id and description with the origin and destination,
 * and onCreate reads them back. onCreate then sends a single timetable request, and its success
 * callback adds one clickable row per departure. Tapping a row sets RESULT_OK with that departure,
 * its paired arrival and the walking time, then finishes the screen. A failed request only shows
 * the error message, and the list stays empty.
 */
package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import com.google.android.gms.maps.model.LatLng;

import tcl.lyon.R;

import via.rider.frontend.request.PublicTransportTimetableRequest;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.DialogUtils;
import via.rider.util.LocationUtils;

/**
 * The timetable of a public transport stop the rider tapped on the map, with the trip from the
 * origin to the stop's destination. Picking a departure gives it back to the map as the time of the
 * public transport ride, with the ride's arrival at the destination (epoch milliseconds) and the
 * rider's walking time from the origin to the stop (seconds).
 */
public class PublicTransportTimetableActivity extends PlainScreenActivity {

    public static final String EXTRA_POI_ID = "via.rider.activities.PublicTransportTimetableActivity.EXTRA_POI_ID";
    public static final String EXTRA_POI_DESCRIPTION = "via.rider.activities.PublicTransportTimetableActivity.EXTRA_POI_DESCRIPTION";
    public static final String EXTRA_ORIGIN = "via.rider.activities.PublicTransportTimetableActivity.EXTRA_ORIGIN";
    public static final String EXTRA_DESTINATION = "via.rider.activities.PublicTransportTimetableActivity.EXTRA_DESTINATION";

    /**
     * poi is dereferenced here, so it must not be null. Origin and destination travel as
     * Parcelable LatLng values, which onCreate reads back with getParcelableExtra.
     */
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
    public int getLayoutResource() {
        return R.layout.activity_public_transport_timetable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing description shows as empty text instead of null.
        String stop = getIntent().getStringExtra(EXTRA_POI_DESCRIPTION);
        ((TextView) findViewById(R.id.plain_screen_text)).setText(stop != null ? stop : "");
        LinearLayout departures = findViewById(R.id.timetable_departures);
        // A missing stop id falls back to -1. Nothing is built until send() returns, and all the
        // rows are added from the success callback.
        new PublicTransportTimetableRequest(getCredentials(), getCityId(), getClientDetails(),
                getIntent().getLongExtra(EXTRA_POI_ID, -1L), LocationUtils.fromLatLng(getIntent().getParcelableExtra(EXTRA_ORIGIN)),
                LocationUtils.fromLatLng(getIntent().getParcelableExtra(EXTRA_DESTINATION)), response -> {
            // Departures and arrivals are paired by index, so arrival i belongs to departure i.
            for (int i = 0; i < response.getDepartures().size(); i++) {
                long departure = response.getDepartures().get(i);
                long arrival = response.getArrivals().get(i);
                TextView row = new TextView(this);
                row.setPadding(48, 24, 48, 24);
                // Server times are in seconds, and Date needs milliseconds, so 60 becomes 60000.
                // The time format follows the device's 12- or 24-hour setting.
                row.setText(response.getLineName() + "  " + DateFormat.getTimeFormat(this).format(new Date(departure * 1000L)));
                row.setOnClickListener(v -> {
                    // The walking time is put as a long, so the receiver must read it with
                    // getLongExtra. The two timestamps go back already converted to milliseconds.
                    setResult(RESULT_OK, new Intent()
                            .putExtra("public_transport_ride_timestamp", departure * 1000L)
                            .putExtra("public_transport_ride_end_timestamp", arrival * 1000L)
                            .putExtra("walking_time_to_wlp", (long) response.getWalkingTimeToStop()));
                    finish();
                });
                departures.addView(row);
            }
        }, error -> DialogUtils.showMessage(this, error.getMessage())).send();
    }
}
