package via.rider.model;

import java.io.Serializable;

/**
 * A favorite address: its type (work, home or another place) and the address the rider picked for
 * it. It is handed back from the favorite picker as the result.
 */
public class Favorite implements Serializable {

    /** The types the map and its analytics tell apart; any other type is another favorite place. */
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_WORK = 1;
    public static final int TYPE_HOME = 2;

    private final int type;
    private final FavoriteAddress address;

    public Favorite(int type) {
        this(type, null);
    }

    public Favorite(int type, FavoriteAddress address) {
        this.type = type;
        this.address = address;
    }

    public int getType() {
        return type;
    }

    /** The address the rider picked; null for a home or work not set yet. */
    public FavoriteAddress getAddress() {
        return address;
    }
}
