package via.rider.repository;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.FavoriteAddress;

/**
 * The addresses the rider went to before, offered as suggestions in the address search.
 */
public class AddressHistoryRepository extends BaseRepository {

    private static final String ADDRESS_HISTORY_PREFS = "via.rider.repository.ADDRESS_HISTORY_PREFS";
    private static final String ADDRESS_HISTORY = "via.rider.repository.ADDRESS_HISTORY";

    public AddressHistoryRepository(Context context) {
        super(context, ADDRESS_HISTORY_PREFS);
    }

    /**
     * Newest first; empty when none is stored.
     */
    public List<FavoriteAddress> getHistory() {
        FavoriteAddress[] history = getModel(ADDRESS_HISTORY, FavoriteAddress[].class);
        return history != null ? new ArrayList<>(Arrays.asList(history)) : new ArrayList<>();
    }

    public void clearDB() {
        drop();
    }
}
