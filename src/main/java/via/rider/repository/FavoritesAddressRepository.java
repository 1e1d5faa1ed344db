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
        List<FavoriteAddress> addresses = new ArrayList<>();
        for (Favorite favorite : getFavoritesList()) {
            addresses.add(favorite.getAddress());
        }
        return addresses;
    }

    /**
     * The favorites with their types, in the order they were added; their place in this list is
     * the id the address search gives them.
     */
    public List<Favorite> getFavoritesList() {
        Favorite[] favorites = getModel(FAVORITES, Favorite[].class);
        return favorites != null ? new ArrayList<>(Arrays.asList(favorites)) : new ArrayList<>();
    }

    /**
     * Keeps the favorite: a home or a work takes the place of the one the rider had, another
     * favorite is added.
     */
    public void saveFavorite(Favorite favorite) {
        List<Favorite> favorites = getFavoritesList();
        boolean replaced = false;
        for (int i = 0; i < favorites.size() && favorite.getType() != Favorite.TYPE_OTHER; i++) {
            if (favorites.get(i).getType() == favorite.getType()) {
                favorites.set(i, favorite);
                replaced = true;
            }
        }
        if (!replaced) {
            favorites.add(favorite);
        }
        saveModel(FAVORITES, favorites.toArray(new Favorite[0]));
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
