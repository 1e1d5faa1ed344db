package via.rider.infra.exception;

/**
 * The exception handler the app hands out, passing the rider details on to the handler it wraps.
 */
public class ExceptionHandlerWrapper {

    private final ExceptionHandler handler;

    public ExceptionHandlerWrapper(ExceptionHandler handler) {
        this.handler = handler;
    }

    public void logException(Throwable e) {
        handler.logException(e);
    }

    public void logMessage(String message) {
        handler.logMessage(message);
    }

    public void setUserId(String userId) {
        handler.setUserId(userId);
    }

    public void setUserData(String key, Object value) {
        handler.setUserData(key, value);
    }
}
