package via.rider.model;

/**
 * The path of the photo a rider took for the profile.
 */
public class UserPhoto {

    private final long userId;
    private final String path;

    public UserPhoto(long userId, String path) {
        this.userId = userId;
        this.path = path;
    }

    public long getUserId() {
        return userId;
    }

    public String getPath() {
        return path;
    }
}
