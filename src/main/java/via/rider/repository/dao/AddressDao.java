/*
 * Stores the last autocomplete results per search side, with each row tagged by the AddressType
 * ordinal, plus one search term per side. The named pickup and dropoff helpers only fix that
 * ordinal and call the generic queries. Being an abstract class rather than an interface lets Room
 * implement the queries while the helpers stay concrete.
 */
package via.rider.repository.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import io.reactivex.Observable;
import via.rider.model.AddressType;
import via.rider.repository.entities.AddressEntity;
import via.rider.repository.entities.AutoCompleteSearchTermEntity;

/**
 * The addresses and the search term of the last autocomplete search, per search side.
 */
@Dao
public abstract class AddressDao {

    @Query("SELECT * FROM searched_address WHERE address_type = :addressType ORDER BY id")
    public abstract List<AddressEntity> getAddressList(int addressType);

    @Query("DELETE FROM searched_address WHERE address_type = :addressType")
    public abstract void deleteAddressList(int addressType);

    /**
     * Room returns null when no term is stored for the side.
     */
    @Query("SELECT * FROM auto_complete_search_term WHERE address_type = :addressType")
    public abstract AutoCompleteSearchTermEntity getSavedSearchTerm(int addressType);

    @Query("DELETE FROM auto_complete_search_term WHERE address_type = :addressType")
    public abstract void deleteSearchTerm(int addressType);

    @Insert
    public abstract void insertAll(List<AddressEntity> addresses);

    /**
     * The side's ordinal is the primary key, so a second save for the same side replaces the row
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void saveAndReplaceSearchTerm(AutoCompleteSearchTermEntity searchTerm);

    @Query("DELETE FROM searched_address")
    public abstract void deleteAll();

    @Query("DELETE FROM auto_complete_search_term")
    public abstract void deleteAllSearchTerms();

    /**
     * Reads the rows when subscribed, on the subscriber's scheduler.
     */
    public Observable<List<AddressEntity>> getPickupList() {
        return addressList(AddressType.PICKUP);
    }

    public Observable<List<AddressEntity>> getDropoffList() {
        return addressList(AddressType.DROPOFF);
    }

    public void deleteAllPickupList() {
        deleteAddressList(AddressType.PICKUP.ordinal());
    }

    public void deleteAllDropoffList() {
        deleteAddressList(AddressType.DROPOFF.ordinal());
    }

    public AutoCompleteSearchTermEntity getPickupSavedSearchTerm() {
        return getSavedSearchTerm(AddressType.PICKUP.ordinal());
    }

    public AutoCompleteSearchTermEntity getDropoffSavedSearchTerm() {
        return getSavedSearchTerm(AddressType.DROPOFF.ordinal());
    }

    public void deletePickupSearchTerm() {
        deleteSearchTerm(AddressType.PICKUP.ordinal());
    }

    public void deleteDropoffSearchTerm() {
        deleteSearchTerm(AddressType.DROPOFF.ordinal());
    }

    private Observable<List<AddressEntity>> addressList(AddressType addressType) {
        // The query runs anew for each subscription, and the list is emitted once as a single
        // onNext.
        return Observable.create(emitter -> emitter.onNext(getAddressList(addressType.ordinal())));
    }
}
