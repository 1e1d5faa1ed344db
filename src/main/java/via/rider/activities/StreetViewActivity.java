/*
 * Reads the OpenStreetViewEvent passed in the intent, shows its address above a Street View
 * panorama fragment, and points the panorama at the event's latitude and longitude once the
 * panorama is delivered asynchronously.
 */
package via.rider.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

import tcl.lyon.R;

import via.rider.eventbus.event.OpenStreetViewEvent;

/**
 * The street view of the pickup (from the map): the Street View panorama at the place the map
 * passed (EXTRA_STREETVIEW_CONFIG, an OpenStreetViewEvent), under its address.
 */
public class StreetViewActivity extends PlainScreenActivity {

    public static final String EXTRA_STREETVIEW_CONFIG = "via.rider.activities.StreetViewActivity.EXTRA_STREETVIEW_CONFIG";

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_street_view;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_street_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OpenStreetViewEvent config = (OpenStreetViewEvent) getIntent().getSerializableExtra(EXTRA_STREETVIEW_CONFIG);
        // Without the event there is no place to show, so the screen closes, and the return keeps
        // the later lines from dereferencing null.
        if (config == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.plain_screen_text)).setText(config.getAddress());
        SupportStreetViewPanoramaFragment panorama = (SupportStreetViewPanoramaFragment)
                getSupportFragmentManager().findFragmentById(R.id.street_view_panorama);
        // A fragment restored with the activity is reused. Only when none is found is a new one
        // added, and commitNow attaches it before the async request below.
        if (panorama == null) {
            panorama = SupportStreetViewPanoramaFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.street_view_panorama, panorama).commitNow();
        }
        panorama.getStreetViewPanoramaAsync(streetView ->
                streetView.setPosition(new LatLng(config.getLatitude(), config.getLongitude())));
    }
}
