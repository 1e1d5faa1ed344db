/*
 * Maps each rider id to a photo file path in its own preferences file, with one key per rider
 * built by appending the id to a prefix.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.UserPhoto;

/**
 * The path of each rider's profile photo on this device.
 */
public class UserPhotoRepository extends BaseRepository {

    private static final String USER_PHOTO_PREFS = "via.rider.repository.USER_PHOTO_PREFS";
    private static final String USER_PHOTO_PATH = "via.rider.repository.USER_PHOTO_PATH_";

    public UserPhotoRepository(Context context) {
        super(context, USER_PHOTO_PREFS);
    }

    public void add(UserPhoto userPhoto) {
        // For userId 42 the key is the prefix followed by "42", and a second add for the same
        // rider overwrites the path.
        setString(USER_PHOTO_PATH + userPhoto.getUserId(), userPhoto.getPath());
    }

    /**
     * Null when the rider has no photo stored.
     */
    public UserPhoto getUserPhotoById(long userId) {
        String path = getString(USER_PHOTO_PATH + userId, null);
        return path != null ? new UserPhoto(userId, path) : null;
    }

    public void deletePhoto(long userId) {
        remove(USER_PHOTO_PATH + userId);
    }
}
