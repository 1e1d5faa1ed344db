package via.rider.repository;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.FavoriteAddress;
import via.rider.model.HistoryItem;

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

    /**
     * The history as items, newest first: an entry's address is the item's description.
     */
    public List<HistoryItem> getHistoryItems() {
        List<HistoryItem> items = new ArrayList<>();
        for (FavoriteAddress address : getHistory()) {
            items.add(new HistoryItem(address.getLatitude(), address.getLongitude(), address.getName(), address.getAddress()));
        }
        return items;
    }

    /**
     * Stores the item as the newest entry.
     */
    public void add(HistoryItem item) {
        List<FavoriteAddress> history = getHistory();
        history.add(0, new FavoriteAddress(item.getName(), item.getDescription(), item.getName(),
                item.getLatitude(), item.getLongitude()));
        saveModel(ADDRESS_HISTORY, history.toArray(new FavoriteAddress[0]));
    }

    /**
     * Removes every entry whose address is the description given.
     */
    public void delete(String description) {
        List<FavoriteAddress> history = getHistory();
        List<FavoriteAddress> kept = new ArrayList<>();
        for (FavoriteAddress address : history) {
            if (description == null ? address.getAddress() != null : !description.equals(address.getAddress())) {
                kept.add(address);
            }
        }
        if (kept.size() != history.size()) {
            saveModel(ADDRESS_HISTORY, kept.toArray(new FavoriteAddress[0]));
        }
    }

    public void clearDB() {
        drop();
    }
}
