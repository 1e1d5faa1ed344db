/*
 * Supplies the passenger categories a rider can pick in the current city and holds the rider's
 * current selection. fetchPlusOneTypes serves the types saved per city in PlusOneTypeRepository
 * and refreshes them from the server. cachePassengerTypes keeps a timestamped in-memory copy of
 * the selection, which getPassengerTypes and buildRequestOptions turn into the trimmed list a ride
 * request sends. RxJava streams are used only to map and sum lists, and each is consumed
 * synchronously with blockingGet.
 */
package via.rider.config;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.ActionItem;
import via.rider.frontend.account.PassengerCategory;
import via.rider.frontend.request.PlusOneTypesRequest;
import via.rider.frontend.response.PassengerTypesResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.PlusOneTypeRepository;

public class PlusOneConcessionManager {
    private static final ViaLogger logger = ViaLogger.getLogger(PlusOneConcessionManager.class);

    /**
     * Holds the time in milliseconds of the last cachePassengerTypes call, paired with a copy of
     * the list it received; null when nothing is cached.
     */
    private Pair<Long, List<PassengerCategory>> cachedPassengerTypes;
    private PlusOneTypeRepository repository = new PlusOneTypeRepository(ViaRiderApplication.getInstance());

    /**
     * Sums the current count of each category, so counts 2 and 1 give 3; a null or empty list
     * gives 0.
     */
    public static int getTotalPassengerCount(@Nullable List<? extends PassengerCategory> passengerCategories) {
        return !ListUtils.isEmpty(passengerCategories) ? Observable.fromIterable(passengerCategories)
                .map(PassengerCategory::getCurrentPassengersCount)
                .reduce(0, Integer::sum)
                .blockingGet() :
                0;

    }

    public List<PassengerCategory> getCachedPassengerTypes() {
        return cachedPassengerTypes != null ? cachedPassengerTypes.second : null;
    }

    /**
     * With no saved types for the city, this signals loading and waits for the server, then saves
     * and delivers the reply or passes errors to errorListener. With saved types, it delivers them
     * at once and refreshes in the background. That reply is only saved for next time: onHaveData
     * is not called again and errors are not reported.
     */
    public void fetchPlusOneTypes(@NonNull ActionItem activity, @NonNull ResponseListener<PassengerTypesResponse> onHaveData, @NonNull ErrorListener errorListener, @NonNull ActionCallback<Boolean> onLoading) {
        PassengerTypesResponse passengersTypesResponse = ObjectUtils.resolveOrNull(() -> repository.getPlusOneTypes(activity.getCityId()));

        if (passengersTypesResponse == null || ListUtils.isEmpty(passengersTypesResponse.getPlusOneType())) {
            onLoading.call(true);
            logger.error("ConcessionPlusOne: getPassengersTypesResponse is empty, requesting a new one");
            requestPlusOneTypes(activity, response -> {
                repository.savePlusOneTypes(activity.getCityId(), response);
                onHaveData.onResponse(response);
            }, errorListener);
        } else {
            logger.error("ConcessionPlusOne: getPassengersTypesResponse is not empty, delivering saved one and requesting a new one");
            onHaveData.onResponse(passengersTypesResponse);
            requestPlusOneTypes(activity, response -> {repository.savePlusOneTypes(activity.getCityId(), response);}, null);
        }
    }

    public List<PassengerCategory> getPassengerTypes(@NonNull ActionItem activity) {
        // The in-memory copy is used only while it is younger than 3600000 ms (one hour); after
        // that, or when nothing is cached, the types saved for the city are read instead.
        List<PassengerCategory> passengerTypes = cachedPassengerTypes != null && System.currentTimeMillis() - cachedPassengerTypes.first < 3600000L ? cachedPassengerTypes.second : loadSavedPassengerTypes(activity);

        if (!ListUtils.isEmpty(passengerTypes)) {
            // Each entry is cut down to its id, current count and minimum count, and entries with
            // no passengers selected are dropped. For example, adult 2 and child 0 give one adult
            // entry of 2. If every count is 0 the result is an empty list, not null.
            return mapPassengers(passengerTypes, it -> new PassengerCategory(
                    it.getId(),
                    it.getCurrentPassengersCount(),
                    null,
                    it.getMinPassengersCount(),
                    null,
                    null,
                    null)
            ).filter(it -> it.getCurrentPassengersCount() > 0).toList().blockingGet();
        } else {
            // Nothing usable was found, so the old cache is discarded and callers get null.
            cachedPassengerTypes = null;
            return null;
        }
    }

    /**
     * The passenger options a ride request carries: the selected passengers by type and whether the
     * rider's account asks for a wheelchair-accessible vehicle.
     */
    public via.rider.frontend.entity.ride.RideOptions buildRequestOptions(@NonNull ActionItem activity) {
        return new via.rider.frontend.entity.ride.RideOptions(getPassengerTypes(activity),
                ObjectUtils.resolveOrElse(() -> ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse().getWavInfo().isWav(), false));
    }

    /**
     * Builds new PassengerCategory objects with every field carried over, so the cache holds its
     * own objects rather than the caller's.
     */
    private List<PassengerCategory> copyPassengerTypes(@Nullable List<? extends PassengerCategory> passengerTypes) {
        if (!ListUtils.isEmpty(passengerTypes)) {
            return mapPassengers(passengerTypes, it -> new PassengerCategory(
                    it.getId(),
                    it.getCurrentPassengersCount(),
                    it.getMaxPassengersCount(),
                    it.getMinPassengersCount(),
                    it.getSubtitle(),
                    it.getTitle(),
                    it.getIcon())
            ).toList().blockingGet();
        } else {
            return null;
        }
    }

    public void cachePassengerTypes(@Nullable List<? extends PassengerCategory> passengerCategories) {
        if (passengerCategories != null) {
            cachedPassengerTypes = new Pair<>(System.currentTimeMillis(), copyPassengerTypes(passengerCategories));
        } else {
            cachedPassengerTypes = null;
        }
    }

    public List<PassengerCategory> loadSavedPassengerTypes(@NonNull ActionItem activity) {
        // Copies the saved list into a new ArrayList, so callers can change the result without
        // changing the list the repository returned.
        return ObjectUtils.resolveOrNull(() -> new java.util.ArrayList<PassengerCategory>(repository.getPlusOneTypes(activity.getCityId()).getPlusOneType()));
    }

    private void requestPlusOneTypes(@NonNull ActionItem activity, @NonNull ResponseListener<PassengerTypesResponse> onResponse, @Nullable ErrorListener onError) {
        logger.debug("ConcessionPlusOne: requesting plus one types");

        PlusOneTypesRequest plusOneTypesRequest = new PlusOneTypesRequest(
                activity.getCredentials(),
                activity.getCityId(),
                activity.getClientDetails(),
                response -> {
                    logger.debug("ConcessionPlusOne: response received");
                    // A reply with no types counts as a failure: a generic server error goes to
                    // onError when one was given, and otherwise the reply is dropped.
                    if (response != null && !ListUtils.isEmpty(response.getPlusOneType())) {
                        onResponse.onResponse(response);
                    } else {
                        if (onError != null) {
                            logger.debug("ConcessionPlusOne: empty response received");
                            onError.onErrorResponse(new APIError(activity.getResources().getString(R.string.error_server)));
                        }
                    }
                },
                error -> {
                    logger.error("ConcessionPlusOne: onErrorResponse", error);
                    if (onError != null) {
                        onError.onErrorResponse(error);
                    }
                });

        plusOneTypesRequest.send();
    }

    private Observable<PassengerCategory> mapPassengers(List<? extends PassengerCategory> passengerCategories,  Function<PassengerCategory, PassengerCategory> mapper) {
        return Observable.fromIterable(passengerCategories).map(mapper);
    }

    /**
     * Only the saved per-city types are dropped; the in-memory selection in cachedPassengerTypes
     * is left as it is.
     */
    public void clearSavedTypes(){
        repository.drop();
    }
}
