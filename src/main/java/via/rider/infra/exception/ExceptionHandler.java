package via.rider.infra.exception;

import android.content.Context;

/**
 * Reports exceptions and messages to a crash reporting service, tagged with the rider.
 */
public interface ExceptionHandler {

    void initHandler(Context context);

    void logException(Throwable e);

    void logMessage(String message);

    void logMessage(int priority, String tag, String message);

    /** Takes Long and String values. */
    void setUserData(String key, Object value);

    void setUserEmail(String userEmail);

    void setUserId(String userId);
}
