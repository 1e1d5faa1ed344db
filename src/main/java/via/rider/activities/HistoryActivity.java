/*
 * Fetches the rider's ride summary once the screen is created and lists each ride as a tappable
 * text row with its booking date, ends and cost. A tap sends a second request for that one ride
 * and shows its details in a dialog. Both requests turn the loading state on before sending and
 * off in either callback, and errors go to handleApiError.
 */
package via.rider.activities;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import tcl.lyon.R;

import via.rider.frontend.ViaApi;
import via.rider.frontend.booking.ride.RideInfo2;
import via.rider.frontend.entity.ride.Ride;
import via.rider.frontend.request.concession.RideDetailsRequest;
import via.rider.frontend.request.concession.RiderRequest;
import via.rider.frontend.response.RideHistoryDetailsResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.util.DialogUtils;

/**
 * The rider's past rides (menu and deep link): one row per ride of the server's summary, newest
 * first; a tap opens the ride's details.
 */
public class HistoryActivity extends PlainScreenActivity {

    @Override
    public int getLayoutResource() {
        return R.layout.activity_history;
    }

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_history;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.HISTORY_TOOLBAR_TITLE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoading(true);
        // The rider id is sent beside the credentials; without credentials it is null.
        new BaseRequest<Object, RiderRequest>(new RiderRequest(getCredentials(), getCityId(), getClientDetails(),
                getCredentials() != null ? getCredentials().getId() : null), response -> {
            setLoading(false);
            showRides(response);
        }, error -> {
            setLoading(false);
            handleApiError(error, null);
        }) {
            @Override
            protected Call<Object> createCall(RiderRequest request) {
                return getApi(ViaApi.class).getRidesSummary(request);
            }
        }.send();
    }

    /**
     * The summary is untyped: its "rides" each carry the ride's id, when it was booked, its two
     * ends, its cost and its status.
     */
    private void showRides(Object summary) {
        ViewGroup list = findViewById(R.id.llRides);
        // Old rows are removed first, so each call rebuilds the list rather than appending to it.
        list.removeAllViews();
        // A summary that is not a map, or that lacks a list under "rides", counts as empty and
        // only the "no rides" text shows.
        Object rides = summary instanceof Map ? ((Map<?, ?>) summary).get("rides") : null;
        boolean empty = !(rides instanceof List) || ((List<?>) rides).isEmpty();
        findViewById(R.id.tvNoRides).setVisibility(empty ? android.view.View.VISIBLE : android.view.View.GONE);
        if (empty) {
            return;
        }
        for (Object item : (List<?>) rides) {
            Map<?, ?> ride = (Map<?, ?>) item;
            // Each item is cast to a map with numeric "ride_id" and "booked_ts"; a missing key or
            // another type throws here.
            long rideId = ((Number) ride.get("ride_id")).longValue();
            // The timestamp is taken as seconds and scaled to the milliseconds Date expects, e.g.
            // 90 becomes 90000.
            Date booked = new Date(((Number) ride.get("booked_ts")).longValue() * 1000);
            TextView row = new TextView(this);
            // These are pixel values, not density-independent units.
            row.setPadding(48, 36, 48, 36);
            row.setTextSize(16);
            row.setText(getString(R.string.history_ride_row, DateFormat.getMediumDateFormat(this).format(booked),
                    ride.get("origin"), ride.get("destination"), ride.get("ride_cost_str")));
            // Each row captures its own rideId, so the tap opens that row's ride.
            row.setOnClickListener(v -> openRideDetails(rideId));
            list.addView(row);
        }
    }

    private void openRideDetails(long rideId) {
        setLoading(true);
        new BaseRequest<RideHistoryDetailsResponse, RideDetailsRequest>(
                new RideDetailsRequest(getCredentials(), getCityId(), getClientDetails(), rideId), response -> {
            setLoading(false);
            // Only the ride inside the response is used; its status becomes the dialog title.
            showRideDetails(response.getRide());
        }, error -> {
            setLoading(false);
            handleApiError(error, null);
        }) {
            @Override
            protected Call<RideHistoryDetailsResponse> createCall(RideDetailsRequest request) {
                return getApi(ViaApi.class).getRideHistoryDetails(request);
            }
        }.send();
    }

    private void showRideDetails(Ride ride) {
        RideInfo2 info = ride.getRideInfo();
        StringBuilder details = new StringBuilder(getString(R.string.history_ride_route,
                info.getOrigin().getDescription(), info.getDestination().getDescription()));
        details.append('\n').append(getString(R.string.history_ride_cost, info.getRideCostAsString()));
        // The driver and van lines are appended only when the server sent them.
        if (info.getDriverInfo() != null) {
            details.append('\n').append(getString(R.string.history_ride_driver, info.getDriverInfo().getName()));
        }
        if (info.getVanInfo() != null) {
            details.append('\n').append(getString(R.string.history_ride_van, info.getVanInfo().getModel(),
                    info.getVanInfo().getLicensePlate()));
        }
        // String.valueOf shows a missing status as "null" instead of throwing.
        DialogUtils.showDialogWithTitle(this, getString(R.string.history_ride_title, String.valueOf(ride.getRideStatus())),
                details.toString(), getString(R.string.ok));
    }
}
