package via.rider.repository;

import androidx.room.Room;

import via.rider.ViaRiderApplication;

/**
 * Opens the app's local database once per process.
 */
public class ViaRiderDatabaseManager {

    private static final String DATABASE_NAME = "via_rider.db";

    private static ViaRiderDatabaseManager sInstance;

    private final ViaRiderDatabase mDatabase;

    private ViaRiderDatabaseManager() {
        // Callers read search terms on the calling thread (SearchedAddressRepository), so queries
        // on the main thread are allowed.
        mDatabase = Room.databaseBuilder(ViaRiderApplication.getInstance(), ViaRiderDatabase.class, DATABASE_NAME)
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();
    }

    public static synchronized ViaRiderDatabaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new ViaRiderDatabaseManager();
        }
        return sInstance;
    }

    public ViaRiderDatabase getDatabase() {
        return mDatabase;
    }
}
