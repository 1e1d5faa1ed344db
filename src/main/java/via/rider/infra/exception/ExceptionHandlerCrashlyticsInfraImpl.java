/*
 * Forwards exception reports, log messages and user identifiers to Firebase Crashlytics, gated by
 * a switch the subclass supplies, which each method checks again on every call. initHandler must
 * run first while the switch is on, since it is the only place the Crashlytics instance is fetched
 * and collection is turned on; later calls use that stored instance. Exceptions are always logged
 * locally as a warning, whether or not Crashlytics is enabled.
 */
package via.rider.infra.exception;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import via.rider.infra.logging.ViaLogger;

public abstract class ExceptionHandlerCrashlyticsInfraImpl implements ExceptionHandler {
    protected static final ViaLogger LOGGER = ViaLogger.getLogger(ExceptionHandlerCrashlyticsInfraImpl.class);

    private FirebaseCrashlytics crashlytics;


    /**
     * Asked anew on every call, so its answer needs to stay the same after initHandler; turning it
     * on later would reach a Crashlytics field that was never set.
     */
    public abstract boolean isCrashlyticsEnabled();

    @Override
    public void initHandler(Context context) {
        if(isCrashlyticsEnabled()){
            LOGGER.debug("FirebaseCrashlytics is enabled");
            crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCrashlyticsCollectionEnabled(true);
        }else{
            LOGGER.debug("FirebaseCrashlytics is disabled");
        }
    }

    @Override
    public void logException(Throwable e) {
        LOGGER.warning(String.format("%s: %s", e.getClass().getName(), e.getMessage()));
        if(isCrashlyticsEnabled())
            crashlytics.recordException(e);
    }

    @Override
    public void logMessage(String message) {
        if(isCrashlyticsEnabled())
            crashlytics.log(message);
    }

    @Override
    public void setUserData(String key, Object value) {
        // The whole type check sits inside this if, so with Crashlytics disabled any value is
        // accepted silently. Only Long and String are handled: 42L is stored, while an Integer 42
        // throws TypeCaseNotImplemented.
        if(isCrashlyticsEnabled())
            if (value instanceof Long) {
                crashlytics.setCustomKey(key, (Long) value);
            }else if(value instanceof String) {
                crashlytics.setCustomKey(key, (String) value);
            } else{
                throw new TypeCaseNotImplemented(value.getClass());
            }
    }

    @Override
    public void setUserEmail(String userEmail) {
        if(isCrashlyticsEnabled())
            crashlytics.setCustomKey("email", userEmail);
    }

    @Override
    public void setUserId(String userId) {
        if(isCrashlyticsEnabled())
            crashlytics.setUserId(userId);
    }

    /**
     * Priority and tag are dropped; only the message text becomes a Crashlytics log line.
     */
    @Override
    public void logMessage(int priority, String tag, String message) {
        if(isCrashlyticsEnabled())
            crashlytics.log(message);
    }

    private class TypeCaseNotImplemented extends RuntimeException {
        TypeCaseNotImplemented(Class type) {
            super("Type Case Not Implemented for " + type.getName());
        }
    }

}
