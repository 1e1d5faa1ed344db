package via.rider.model;

/**
 * A favorite address: its type (home, work or other).
 */
public class Favorite {

    private final int type;

    public Favorite(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
