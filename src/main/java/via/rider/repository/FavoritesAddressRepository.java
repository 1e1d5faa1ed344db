package via.rider.repository;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.infra.repository.BaseRepository;
import via.rider.model.Favorite;
import via.rider.model.FavoriteAddress;

/**
 * The rider's favorite addresses (home, work, ...).
 */
public class FavoritesAddressRepository extends BaseRepository {

    private static final String FAVORITES_PREFS = "via.rider.repository.FAVORITES_PREFS";
    private static final String FAVORITES = "via.rider.repository.FAVORITES";

    private static FavoritesAddressRepository sInstance;

    private FavoritesAddressRepository(Context context) {
        super(context, FAVORITES_PREFS);
    }

    public static synchronized FavoritesAddressRepository getInstance() {
        if (sInstance == null) {
            sInstance = new FavoritesAddressRepository(ViaRiderApplication.getInstance());
        }
        return sInstance;
    }

    public List<FavoriteAddress> getFavorites() {
        FavoriteAddress[] favorites = getModel(FAVORITES, FavoriteAddress[].class);
        return favorites != null ? new ArrayList<>(Arrays.asList(favorites)) : new ArrayList<>();
    }

    /**
     * The favorites by type: a favorite's type is its place in the list, the id the address
     * search gives it.
     */
    public List<Favorite> getFavoritesList() {
        List<Favorite> favorites = new ArrayList<>();
        int count = getFavorites().size();
        for (int i = 0; i < count; i++) {
            favorites.add(new Favorite(i));
        }
        return favorites;
    }

    /**
     * The favorite at exactly these coordinates, or null.
     */
    public FavoriteAddress getFavorite(double latitude, double longitude) {
        for (FavoriteAddress favorite : getFavorites()) {
            if (favorite.getLatitude() == latitude && favorite.getLongitude() == longitude) {
                return favorite;
            }
        }
        return null;
    }
}
