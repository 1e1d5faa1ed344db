/*
 * Caches the latest pickup and dropoff address results, together with the search term that
 * produced them, in a database through AddressDao. Writes run off the caller's thread as Maybe
 * jobs on the computation scheduler, and each update replaces that type's previous rows and term.
 * Address lists are read on the io scheduler and handed back to a listener on the main thread,
 * while the search-term getters query the DAO directly on the calling thread.
 */
package via.rider.repository;

import android.location.Address;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import via.rider.model.AddressType;
import via.rider.repository.dao.AddressDao;
import via.rider.repository.entities.AddressEntity;
import via.rider.repository.entities.AutoCompleteSearchTermEntity;

public class SearchedAddressRepository {
    private AddressDao mAddressDao;

    /**
     * Receives null, not an empty list, when the DAO query fails, so implementations must handle
     * null.
     */
    public interface OnAddressFetched {
        void onFetched(List<Address> addressList);
    }

    public SearchedAddressRepository() {
        mAddressDao = ViaRiderDatabaseManager.getInstance().getDatabase().getAddressDao();
    }

    /**
     * Converts each stored entity back with toAddress(), keeping the order the DAO returned.
     */
    private ArrayList<Address> addressListFromSerializable(List<AddressEntity> serializableAddressList) {
        ArrayList<Address> addressList = new ArrayList<>();
        for (AddressEntity serializableAddress : serializableAddressList) {
            addressList.add(serializableAddress.toAddress());
        }
        return addressList;
    }

    /**
     * Tags every address with the given type so that pickup and dropoff rows can be deleted and
     * queried separately.
     */
    private List<AddressEntity> addressListToSerializable(List<Address> addressList,
                                                          AddressType addressType) {
        List<AddressEntity> serializableAddressList = new ArrayList<>();
        for (Address address : addressList) {
            serializableAddressList.add(new AddressEntity(address, addressType));
        }
        return serializableAddressList;
    }

    /**
     * The work runs when subscribe() is called, on a computation thread, and removes both the
     * address rows and the saved search terms. The emitter is never signalled.
     */
    public void clear() {
        Maybe.create(emitter -> {
            mAddressDao.deleteAll();
            mAddressDao.deleteAllSearchTerms();
        }).subscribeOn(Schedulers.computation()).subscribe();
    }

    /**
     * subscribeOn sends the query to an io thread whatever its position in the chain, and
     * observeOn delivers the result on the main thread.
     */
    public void getDropoffAddress(OnAddressFetched resultListener) {
        mAddressDao.getDropoffList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(addressList -> {
                            resultListener.onFetched(addressListFromSerializable(addressList));
                        },
                        throwable -> {
                            resultListener.onFetched(null);
                        });
    }

    public String getDropoffSearchTerm() {
        // The DAO is queried once on the calling thread, and that result serves both the check
        // and the value.
        AutoCompleteSearchTermEntity term = mAddressDao.getDropoffSavedSearchTerm();
        return term != null ? term.getSearchTerm() : null ;
    }

    public void getPickupAddress(OnAddressFetched resultListener) {
        mAddressDao.getPickupList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(addressList -> {
                            resultListener.onFetched(addressListFromSerializable(addressList));
                        },
                        throwable -> {
                            resultListener.onFetched(null);
                        });
    }

    /**
     * Runs synchronously on the calling thread; null when no pickup term is stored.
     */
    @Nullable
    public String getPickupSearchTerm() {
        AutoCompleteSearchTermEntity term = mAddressDao.getPickupSavedSearchTerm();
        return term != null ? term.getSearchTerm() : null ;
    }

    /**
     * Deletes come before inserts, so only the latest results remain. A null list leaves the
     * dropoff rows empty, and an empty term leaves no term stored.
     */
    public void updateDropoffAddress(String searchTerm, List<Address> addressList) {
        Maybe.create(emitter -> {

            mAddressDao.deleteAllDropoffList();
            mAddressDao.deleteDropoffSearchTerm();

            if (addressList != null) {
                mAddressDao.insertAll(addressListToSerializable(addressList, AddressType.DROPOFF));
            }

            if (!TextUtils.isEmpty(searchTerm)) {
                // The type is stored by enum ordinal, so reordering AddressType would change the
                // meaning of rows already saved.
                mAddressDao.saveAndReplaceSearchTerm(new AutoCompleteSearchTermEntity(searchTerm, AddressType.DROPOFF.ordinal()));
            }

        }).subscribeOn(Schedulers.computation()).subscribe();
    }

    /**
     * Same replace-then-insert sequence as updateDropoffAddress, applied to pickup rows and the
     * pickup term.
     */
    public void updatePickupAddress(String searchTerm, List<Address> addressList) {
        Maybe.create(emitter -> {
            mAddressDao.deleteAllPickupList();
            mAddressDao.deletePickupSearchTerm();

            if (addressList != null) {
                mAddressDao.insertAll(addressListToSerializable(addressList, AddressType.PICKUP));
            }

            if (!TextUtils.isEmpty(searchTerm)) {
                mAddressDao.saveAndReplaceSearchTerm(new AutoCompleteSearchTermEntity(searchTerm, AddressType.PICKUP.ordinal()));
            }

        }).subscribeOn(Schedulers.computation()).subscribe();
    }

}
