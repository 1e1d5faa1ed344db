/*
 * Lists the rider's upcoming scheduled rides under a month calendar and lets the rider cancel them
 * or move them to another time. Loading is two chained requests, series first and then rides;
 * showRides builds a fresh adapter each time. The adapter reports back through onRidesUpdated,
 * which redraws the calendar, and through the edit and cancel callbacks. State shared across
 * callbacks: month is fixed in onCreate, selectedDate follows calendar taps, and editedSeries and
 * editedRide carry the ride from onEditClicked to the picker's result.
 */
package via.rider.activities.nextrides;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.PlainScreenActivity;
import via.rider.activities.SchedulePickerActivity;
import via.rider.calendar.PrescheduledRidesAdapter;
import via.rider.calendar.RidesCalendarView;
import via.rider.callbacks.CalendarSelectionListener;
import via.rider.components.timepicker.timeslots.TimeslotSchedule;
import via.rider.eventbus.event.PrescheduledRideCanceledEvent;
import via.rider.frontend.request.CancelPrescheduledRideRequest;
import via.rider.frontend.request.EditPrescheduledRideRequest;
import via.rider.frontend.request.GetPrescheduledRidesRequest;
import via.rider.frontend.request.GetRecurringSeriesRequest;
import via.rider.frontend.ride.model.prescheduled.PrescheduledRide;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesSummary;
import via.rider.frontend.ride.model.prescheduled.RideTimeslot;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.DialogUtils;

/**
 * The rider's scheduled rides (menu, deep link, and the map's calendar): a month calendar with a
 * dot for each ride and the list of the rides from now on. The month shown is that of the date the
 * map passes, else the current one; a tapped day narrows the list to its rides. Cancel asks the
 * server to cancel that ride; edit opens the schedule picker on its time and moves it to the time set.
 */
public class MyNextJourneysActivity extends PlainScreenActivity
        implements CalendarSelectionListener, PrescheduledRidesAdapter.PrescheduledRidesListener {

    private static final ViaLogger logger = ViaLogger.getLogger(MyNextJourneysActivity.class);
    /**
     * Intent extras read in onCreate: the origin goes to the view model as its source, the date is
     * epoch milliseconds, and the proposal flag goes to the adapter with a default of false.
     */
    private static final String ORIGIN_EXTRA = "via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA";
    private static final String SET_DATE_EXTRA = "via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA";
    private static final String IS_DURING_PROPOSAL_EXTRA = "via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA";
    /** The schedule picker's origin and schedule extras, and the request code it is opened with to edit a ride. */
    private static final String EXTRA_ORIGIN = "via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN";
    /**
     * The same key is used to send the schedule to the picker and to read the picked schedule back
     * in onActivityResult.
     */
    private static final String EXTRA_RIDE_SCHEDULE = "via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE";
    private static final int EDIT_RIDE_REQUEST = 1;
    /** Reads the untyped list of rides as the API's own converter reads bodies. */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private NextRidesViewModel viewModel;
    private RidesCalendarView calendarView;
    private RecyclerView ridesList;
    private PrescheduledRidesAdapter ridesAdapter;
    /**
     * First day of the shown month at midnight. It is set only in onCreate, so every later redraw
     * stays on that month.
     */
    private Date month;
    /**
     * Null unless the intent gave a date or a day was tapped; it is applied to each new adapter.
     */
    private Date selectedDate;
    /**
     * Set in onEditClicked and read when the picker returns; these fields are not saved with the
     * instance state, so after the activity is recreated they are null and the result is ignored.
     */
    private RecurringSeriesSummary editedSeries;
    private PrescheduledRide editedRide;

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_next_journeys;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE";
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_my_next_journeys;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this activity, so it outlives configuration changes, unlike
        // the fields below.
        viewModel = ViewModelProviders.of(this).get(NextRidesViewModel.class);
        viewModel.setSource(getIntent().getStringExtra(ORIGIN_EXTRA));
        viewModel.setDisplayStatuses(ObjectUtils.resolveOrNull(() ->
                RiderConfigurationRepository.getInstance(this).getAppConfigurationMap().getDisplayStatusInfoList()));
        // The hasExtra check matters because getLongExtra would otherwise fall back to 0L, giving
        // a date at the epoch instead of leaving selectedDate null.
        if (getIntent().hasExtra(SET_DATE_EXTRA)) {
            selectedDate = new Date(getIntent().getLongExtra(SET_DATE_EXTRA, 0L));
        }
        Calendar first = Calendar.getInstance();
        first.setTime(selectedDate != null ? selectedDate : new Date());
        // Truncating to the month start in the default time zone turns, for example, the 17th at
        // 15:42:10.500 into the 1st at 00:00:00.000.
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        month = first.getTime();

        calendarView = findViewById(R.id.rvCalendar);
        ridesList = findViewById(R.id.rvPrescheduledRides);
        ridesList.setLayoutManager(new LinearLayoutManager(this));
        // The first draw has no rides, so no dots; they appear once the adapter calls
        // onRidesUpdated.
        calendarView.show(month, selectedDate, new ArrayList<>(), this);
        loadRides();
    }

    /**
     * The series first, then the rides from now on; the list is built when both are in.
     */
    private void loadRides() {
        // The rides request is sent only from inside the series callback, so the two run one after
        // the other. If the series request fails, the rides request is never sent. Either failure
        // goes to onNextRidesError, which clears the loading state.
        setLoading(true);
        new GetRecurringSeriesRequest(getCredentials(), getCityId(), getClientDetails(), getCredentials().getId(),
                seriesResponse -> new GetPrescheduledRidesRequest(getCredentials(), getCityId(), getClientDetails(),
                        System.currentTimeMillis() / 1000L, null,
                        ridesResponse -> {
                            setLoading(false);
                            // The response is turned into typed rides with Jackson, and unknown
                            // fields are ignored because of the mapper's settings.
                            List<PrescheduledRide> rides = MAPPER.convertValue(ridesResponse, new TypeReference<List<PrescheduledRide>>() {
                            });
                            showRides(seriesResponse.getPrescheduledRecurringSeries(), rides);
                        }, this::onNextRidesError).send(),
                this::onNextRidesError).send();
    }

    private void showRides(List<RecurringSeriesSummary> series, List<PrescheduledRide> rides) {
        // A null series list becomes an empty one. Each load replaces the adapter, which is why
        // the selected day is applied again just below.
        ridesAdapter = new PrescheduledRidesAdapter(this, series != null ? series : new ArrayList<>(), rides, this, viewModel,
                getIntent().getBooleanExtra(IS_DURING_PROPOSAL_EXTRA, false));
        if (selectedDate != null) {
            ridesAdapter.setSelectedDate(selectedDate);
        }
        ridesList.setAdapter(ridesAdapter);
        // The view model gets its own copy of the list, so the adapter's later removals do not
        // change it.
        viewModel.trackNextRides(new ArrayList<>(rides));
    }

    private void onNextRidesError(APIError error) {
        setLoading(false);
        handleApiError(error, null);
    }

    @Override
    public void onDateSelected(View view, Date date, boolean hasRides) {
        // Storing the date even before the adapter exists lets showRides apply it once the rides
        // arrive.
        selectedDate = date;
        if (ridesAdapter != null) {
            ridesAdapter.setSelectedDate(date);
        }
    }

    /**
     * The calendar shows all the rides the list holds, those of other days than the selected one
     * too.
     */
    @Override
    public void onRidesUpdated(List<PrescheduledRide> all, List<PrescheduledRide> visible) {
        calendarView.show(month, selectedDate, all, this);
    }

    @Override
    public void onEditClicked(RecurringSeriesSummary series, PrescheduledRide ride) {
        logger.debug("edit of prescheduled ride " + ride.getId() + " asked");
        editedSeries = series;
        editedRide = ride;
        TimeslotSchedule schedule = new TimeslotSchedule();
        // The opening time is in epoch seconds while Date takes milliseconds: an opening of 3600
        // becomes 3,600,000 ms.
        schedule.setSelectedTime(new Date(ride.getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs() * 1000L));
        startActivityForResult(new Intent(this, SchedulePickerActivity.class).putExtra(EXTRA_ORIGIN, SchedulePickerActivity.ORIGIN_EDIT_RIDE)
                .putExtra(EXTRA_RIDE_SCHEDULE, schedule), EDIT_RIDE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, a null result, a different request code or a lost editedRide all
        // leave the ride unchanged.
        if (requestCode == EDIT_RIDE_REQUEST && resultCode == RESULT_OK && data != null && editedRide != null) {
            TimeslotSchedule picked = (TimeslotSchedule) data.getSerializableExtra(EXTRA_RIDE_SCHEDULE);
            if (picked != null && picked.getSelectedTime() != null) {
                editRide(editedSeries, editedRide, picked.getSelectedTime());
            }
        }
    }

    /**
     * Asks the server to move the ride's series to the time picked, its timeslot keeping its length
     * and method; the rides are then loaded again.
     */
    private void editRide(RecurringSeriesSummary series, PrescheduledRide ride, Date time) {
        RideTimeslot timeslot = ride.getPrescheduledRecurringSeriesRideDetails();
        // The new slot keeps the old one's length. For example, an old slot from 1000 to 1900
        // seconds, moved to a time of 5,000,000 ms, becomes 5000 to 5900. With no closing time the
        // length is 0, so opening and closing are equal.
        long opening = time.getTime() / 1000L;
        long length = timeslot.getClosingTimeSlotsTs() != null ? timeslot.getClosingTimeSlotsTs() - timeslot.getOpeningTimeSlotsTs() : 0L;
        setLoading(true);
        // Only the timeslot changes: the series id and the series details are sent as they were,
        // and the slot's method is kept.
        new EditPrescheduledRideRequest(getCredentials(), getCityId(), getClientDetails(), series.getId(),
                new RideTimeslot(opening, opening + length, timeslot.getTimeslotMethod(), null, null, null),
                series.getPrescheduledRecurringSeriesDetails(),
                response -> {
                    setLoading(false);
                    DialogUtils.showMessage(this, response.getMessage());
                    // After the server's message, a full reload fetches both series and rides
                    // again and builds a new adapter.
                    loadRides();
                }, this::onNextRidesError).send();
    }

    @Override
    public void onCancelClicked(RecurringSeriesSummary series, PrescheduledRide ride) {
        setLoading(true);
        // On success the ride is removed from the adapter without a reload. The event is posted on
        // the app's bus so that other screens can react to the cancellation.
        new CancelPrescheduledRideRequest(getCredentials(), getCityId(), getClientDetails(), series.getId(), ride.getId(),
                response -> {
                    setLoading(false);
                    ridesAdapter.removeRide(ride);
                    ViaRiderApplication.getInstance().getEventBus().post(new PrescheduledRideCanceledEvent());
                    DialogUtils.showMessage(this, response.getMessage());
                }, this::onNextRidesError).send();
    }
}
