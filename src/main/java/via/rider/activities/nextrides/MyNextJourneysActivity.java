package via.rider.activities.nextrides;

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
import via.rider.calendar.PrescheduledRidesAdapter;
import via.rider.calendar.RidesCalendarView;
import via.rider.callbacks.CalendarSelectionListener;
import via.rider.eventbus.event.PrescheduledRideCanceledEvent;
import via.rider.frontend.request.CancelPrescheduledRideRequest;
import via.rider.frontend.request.GetPrescheduledRidesRequest;
import via.rider.frontend.request.GetRecurringSeriesRequest;
import via.rider.frontend.ride.model.prescheduled.PrescheduledRide;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesSummary;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.DialogUtils;

/**
 * The rider's scheduled rides (menu, deep link, and the map's calendar): a month calendar with a
 * dot for each ride and the list of the rides from now on. The month shown is that of the date the
 * map passes, else the current one; a tapped day narrows the list to its rides. Cancel asks the
 * server to cancel that ride.
 */
public class MyNextJourneysActivity extends PlainScreenActivity
        implements CalendarSelectionListener, PrescheduledRidesAdapter.PrescheduledRidesListener {

    private static final ViaLogger logger = ViaLogger.getLogger(MyNextJourneysActivity.class);
    private static final String ORIGIN_EXTRA = "via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA";
    private static final String SET_DATE_EXTRA = "via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA";
    private static final String IS_DURING_PROPOSAL_EXTRA = "via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA";
    /** Reads the untyped list of rides as the API's own converter reads bodies. */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private NextRidesViewModel viewModel;
    private RidesCalendarView calendarView;
    private RecyclerView ridesList;
    private PrescheduledRidesAdapter ridesAdapter;
    private Date month;
    private Date selectedDate;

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
        viewModel = ViewModelProviders.of(this).get(NextRidesViewModel.class);
        viewModel.setSource(getIntent().getStringExtra(ORIGIN_EXTRA));
        viewModel.setDisplayStatuses(ObjectUtils.resolveOrNull(() ->
                RiderConfigurationRepository.getInstance(this).getAppConfigurationMap().getDisplayStatusInfoList()));
        if (getIntent().hasExtra(SET_DATE_EXTRA)) {
            selectedDate = new Date(getIntent().getLongExtra(SET_DATE_EXTRA, 0L));
        }
        Calendar first = Calendar.getInstance();
        first.setTime(selectedDate != null ? selectedDate : new Date());
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        month = first.getTime();

        calendarView = findViewById(R.id.rvCalendar);
        ridesList = findViewById(R.id.rvPrescheduledRides);
        ridesList.setLayoutManager(new LinearLayoutManager(this));
        calendarView.show(month, selectedDate, new ArrayList<>(), this);
        loadRides();
    }

    /**
     * The series first, then the rides from now on; the list is built when both are in.
     */
    private void loadRides() {
        setLoading(true);
        new GetRecurringSeriesRequest(getCredentials(), getCityId(), getClientDetails(), getCredentials().getId(),
                seriesResponse -> new GetPrescheduledRidesRequest(getCredentials(), getCityId(), getClientDetails(),
                        System.currentTimeMillis() / 1000L, null,
                        ridesResponse -> {
                            setLoading(false);
                            List<PrescheduledRide> rides = MAPPER.convertValue(ridesResponse, new TypeReference<List<PrescheduledRide>>() {
                            });
                            showRides(seriesResponse.getPrescheduledRecurringSeries(), rides);
                        }, this::onNextRidesError).send(),
                this::onNextRidesError).send();
    }

    private void showRides(List<RecurringSeriesSummary> series, List<PrescheduledRide> rides) {
        ridesAdapter = new PrescheduledRidesAdapter(this, series != null ? series : new ArrayList<>(), rides, this, viewModel,
                getIntent().getBooleanExtra(IS_DURING_PROPOSAL_EXTRA, false));
        if (selectedDate != null) {
            ridesAdapter.setSelectedDate(selectedDate);
        }
        ridesList.setAdapter(ridesAdapter);
        viewModel.trackNextRides(new ArrayList<>(rides));
    }

    private void onNextRidesError(APIError error) {
        setLoading(false);
        handleApiError(error, null);
    }

    @Override
    public void onDateSelected(View view, Date date, boolean hasRides) {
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
    }

    @Override
    public void onCancelClicked(RecurringSeriesSummary series, PrescheduledRide ride) {
        setLoading(true);
        new CancelPrescheduledRideRequest(getCredentials(), getCityId(), getClientDetails(), series.getId(), ride.getId(),
                response -> {
                    setLoading(false);
                    ridesAdapter.removeRide(ride);
                    ViaRiderApplication.getInstance().getEventBus().post(new PrescheduledRideCanceledEvent());
                    DialogUtils.showMessage(this, response.getMessage());
                }, this::onNextRidesError).send();
    }
}
