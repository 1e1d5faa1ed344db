/*
 * Checks that the favorites repository keeps a single work entry, which a later save replaces,
 * while "other" favorites accumulate in the order saved. The test uses the process singleton and
 * drops its contents after each test.
 */
package via.rider.repository;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import via.rider.model.Favorite;
import via.rider.model.FavoriteAddress;

/**
 * The rider has one home and one work, and any number of other favorite places.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAddressRepositoryTest {

    @After
    public void forgetFavorites() {
        // The singleton outlives the test, so its entries are cleared before the next test reads
        // it.
        FavoritesAddressRepository.getInstance().drop();
    }

    private static Favorite favorite(int type, String address) {
        // Only type and address vary; the address string fills both address fields and the
        // coordinates are fixed.
        return new Favorite(type, new FavoriteAddress("name", address, address, 45.76, 4.83));
    }

    @Test
    public void aNewWorkTakesThePlaceOfTheOldOneWhileOtherPlacesAddUp() {
        FavoritesAddressRepository repository = FavoritesAddressRepository.getInstance();
        repository.saveFavorite(favorite(Favorite.TYPE_WORK, "Old office"));
        repository.saveFavorite(favorite(Favorite.TYPE_OTHER, "Gym"));
        repository.saveFavorite(favorite(Favorite.TYPE_OTHER, "Pool"));
        repository.saveFavorite(favorite(Favorite.TYPE_WORK, "New office"));

        List<Favorite> favorites = repository.getFavoritesList();
        // Four saves leave three entries: the new work entry, Gym and Pool; the old office is
        // gone.
        assertEquals(3, favorites.size());
        assertEquals(Favorite.TYPE_WORK, favorites.get(0).getType());
        assertEquals("New office", favorites.get(0).getAddress().getAddress());
        // getFavorites yields address objects in the same order as getFavoritesList, so index 1
        // and 2 are the two "other" places.
        assertEquals("Gym", repository.getFavorites().get(1).getAddress());
        assertEquals("Pool", repository.getFavorites().get(2).getAddress());
    }
}
