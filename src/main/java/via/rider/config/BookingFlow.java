/*
 * Loads prescheduled timeslots for a booking between a pickup and a destination. loadTimeslots
 * reads the credentials and asks for city info. With the prescheduling V3 toggle on, it then
 * requests the supported timeslot methods; otherwise it uses a single null method. One timeslot
 * request is sent per method, and the results collect in timeslotsMap keyed by method. Once every
 * method has answered, the listener gets onComplete, or onError if no method has any opening; any
 * request error also goes to onError, and inProgress tracks the pending state.
 */
package via.rider.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import via.rider.activities.BaseMapActivity;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.request.CityInfoRequest;
import via.rider.frontend.request.PreschedulingRequest;
import via.rider.frontend.request.TimeslotRequestTask;
import via.rider.frontend.response.PrescheduledSelection;
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.Optional;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.BookingErrorHandler;
import via.rider.util.AppVersionInfo;

public class BookingFlow {

    public interface FlowListener {
        void onComplete();
        void onError(APIError error);
    }

    /**
     * Defaults to book_ride until setBookingType is called.
     */
    private String bookingType = "book_ride";

    private FlowListener listener;

    /**
     * LinkedHashMap keeps insertion order, which is the order the responses arrive in, not the
     * order of timeslotMethods.
     */
    private LinkedHashMap<String, PrescheduledSelection> timeslotsMap = new LinkedHashMap<>();

    /**
     * Null until city info returns. It then holds either the server's methods or a one-element
     * list containing null.
     */
    private List<String> timeslotMethods;

    private ClientDetails clientDetails;

    /**
     * Read fresh on every loadTimeslots call. The later requests call get() on it, and they run
     * only after the isPresent check has passed.
     */
    private Optional<BookingRequest> credentials;

    private boolean inProgress;

    public BookingFlow() {
    }


    public String getBookingType() {
        return bookingType;
    }

    public void setBookingType(@NonNull String bookingType) {
        this.bookingType = bookingType;
    }


    public LinkedHashMap<String, PrescheduledSelection> getTimeslotsMap() {
        return timeslotsMap;
    }

    public List<String> getSupportedMethods() {
        return timeslotMethods;
    }

    /**
     * return the methods with "departure" moved to the front.
     *
     * @return the ordered methods
     */
    @Nullable
    public List<String> getOrderedMethods() {
        // Null when there are no methods. For example, [a, departure, b] becomes [departure, a,
        // b], and if departure appears more than once, the last one ends up first.
        List<String> orderedMethods = null;
        if (!ListUtils.isEmpty(timeslotMethods)) {
            orderedMethods = new ArrayList<>();
            for (String m : timeslotMethods) {
                if ("departure".equals(m)) {
                    orderedMethods.add(0, m);
                } else {
                    orderedMethods.add(m);
                }
            }
        }
        return orderedMethods;
    }

    /**
     * True from the start of loadTimeslots until the listener hears the outcome.
     */
    public boolean isInProgress() {
        return inProgress;
    }

    public boolean hasPredeterminedTimeslot() {
        return getPredeterminedTimeslot() != null;
    }

    private void fetchAllTimeslots(Long cityId, GeoPoint pickup, GeoPoint destination) {
        // Every request is sent without waiting for the others, and completion is counted in
        // onTimeslotLoaded.
        if (timeslotMethods != null && !timeslotMethods.isEmpty()) {
            for (int i = 0; i < timeslotMethods.size(); i++) {
                fetchTimeslotsForMethod(timeslotMethods.get(i), cityId, pickup, destination);
            }
        }
    }

    public PrescheduledSelection getTimeslotForMethod(String method) {
        return timeslotsMap.get(method);
    }

    public void loadTimeslots(BaseMapActivity activity, GeoPoint pickup, GeoPoint destination, FlowListener imagesReadyListener) {

        // The listener is replaced on each call, and every callback reads this field, so results
        // of an earlier load reach the newest listener.
        this.listener = imagesReadyListener;

        // Clearing first makes the completion count start from zero for this load.
        timeslotsMap.clear();
        loadCredentials(activity);
        // Without credentials the flow reports through BookingErrorHandler rather than the
        // listener, and it stays not in progress.
        inProgress = credentials.isPresent();
        if (!credentials.isPresent()) {
            BookingErrorHandler.handleMissingCredentials(activity);
            return;
        }

        // Created before the request so the async callback can read the toggle when city info
        // arrives.
        FeatureToggleRepository featureToggles = new FeatureToggleRepository(activity);

        CityInfoRequest preschedulingRequest = new CityInfoRequest(
                destination,
                activity.getCityId(),
                clientDetails,
                credentials.get(), cityInfo -> {

            // The later requests use the city ID from this response, not activity.getCityId().
            Long cityId = cityInfo.getCityInfo().getCityId();

            if (featureToggles.isPreschedulingV3Enabled()) {

                PreschedulingRequest request = new PreschedulingRequest(credentials.get(), cityId, clientDetails, pickup, destination,
                        methodsResponse -> loadSupportedMethods(methodsResponse, cityId, pickup,
                                destination), error -> notifyError(error));
                request.send();

            } else {
                loadDefaultTimeslots(cityId, pickup, destination);
            }

        }, error -> notifyError(error));
        // Returns right after sending, and the results arrive through the lambdas above.
        preschedulingRequest.send();


    }

    private void onTimeslotLoaded(String method, PrescheduledSelection timeslotSelection) {

        // Completion is detected when the map size reaches the number of methods. For example,
        // after 2 of 2 methods have answered, the branch below runs once.
        timeslotsMap.put(method, timeslotSelection);
        if (timeslotsMap.size() == timeslotMethods.size()) {

            int numberOfTimesWithoutAvailability = 0;
            if (!timeslotsMap.isEmpty()) {
                Collection<PrescheduledSelection> selections = timeslotsMap.values();
                for (PrescheduledSelection timeslotSelection2 : selections) {
                    // A selection whose opening list is null or empty counts as having no
                    // availability.
                    if (ListUtils.isEmpty(timeslotSelection2.getTimeslotOpeningTs())) {
                        numberOfTimesWithoutAvailability++;
                    }
                }
            }

            inProgress = false;
            // When every method lacks openings, for example 2 of 2, an error is reported. A single
            // method with openings is enough for onComplete.
            if (timeslotsMap.size() == numberOfTimesWithoutAvailability) {
                notifyError(new APIError());
            } else
                listener.onComplete();
        }
    }

    @Nullable
    public PrescheduledSelection getPredeterminedTimeslot() {
        if (timeslotsMap != null && !timeslotsMap.isEmpty()) {
            Set<String> timeslotKeys = timeslotsMap.keySet();
            for (String method : timeslotKeys) {
                PrescheduledSelection timeslotSelection = timeslotsMap.get(method);
                // Returns the first selection in map order that is flagged as a predetermined
                // single timeslot, or null if there is none.
                if (timeslotSelection != null && timeslotSelection.isPredeterminedSingleTimeslot()) {
                    return timeslotSelection;
                }
            }
        }
        return null;
    }

    private void loadDefaultTimeslots(Long cityId, GeoPoint pickup, GeoPoint destination) {
        // The single null entry makes exactly one request with a null method, and its result is
        // stored under the null key in timeslotsMap.
        timeslotMethods = new ArrayList<String>() {
            {
                add(null);
            }
        };
        fetchAllTimeslots(cityId, pickup, destination);
    }

    private void loadSupportedMethods(PrescheduledTimeslotsMethodsResponse response, Long cityId, GeoPoint pickup, GeoPoint destination) {
        timeslotMethods = response.getSupportedTimeslotsMethods();
        // An empty or missing method list ends the flow with an error, because there is nothing to
        // request.
        if (ListUtils.isEmpty(timeslotMethods)) {
            notifyError(new APIError());
            return;
        }
        fetchAllTimeslots(cityId, pickup, destination);
    }

    private void loadCredentials(BaseMapActivity activity) {
        CredentialsRepository credentialsRepository = new CredentialsRepository(activity);
        credentials = credentialsRepository.getCredentials();
        // Client details are rebuilt on each load, alongside the credentials.
        clientDetails = new AppVersionInfo(activity).getClientDetails();
    }

    private void fetchTimeslotsForMethod(String method, Long cityId, GeoPoint pickup, GeoPoint destination) {
        // Each response is tagged with its method through the variable the lambda captures, which
        // is how onTimeslotLoaded knows the key.
        TimeslotRequestTask timeslotRequestTask = new TimeslotRequestTask(credentials.get(), cityId, clientDetails, pickup, destination, method, timeslotSelection -> onTimeslotLoaded(method, timeslotSelection), error -> notifyError(error));
        timeslotRequestTask.send();
    }

    private void notifyError(APIError error) {
        // inProgress is cleared before the listener runs, so isInProgress reads false inside
        // onError.
        inProgress = false;
        listener.onError(error);
    }
}
