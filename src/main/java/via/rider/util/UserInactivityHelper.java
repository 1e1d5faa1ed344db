package via.rider.util;

/**
 * Whether the dialog that asks an inactive rider to refresh is showing.
 */
public class UserInactivityHelper {

    private static UserInactivityHelper sInstance;

    private boolean mDialogShowing;

    public static synchronized UserInactivityHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UserInactivityHelper();
        }
        return sInstance;
    }

    public boolean isDialogShowing() {
        return mDialogShowing;
    }
}
