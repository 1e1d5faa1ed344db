package via.rider.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import via.rider.infra.logging.ViaLogger;

/**
 * Logging and timeouts for the steps of the payment Rx chains.
 */
public final class RxTimeouts {

    private RxTimeouts() {
    }

    /**
     * The single's value, or the default when it gives none within the timeout.
     */
    public static <T> Single<T> timeoutWithDefault(Single<T> single, T defaultValue, long timeout, TimeUnit unit) {
        return single.timeout(timeout, unit, Single.just(defaultValue));
    }

    /**
     * Logs a value a step passed on, or the error it stopped with.
     */
    public static void logStep(ViaLogger logger, String method, String name, Object value, Throwable error) {
        if (error != null) {
            logger.error(method + ": " + name + " failed", error);
        } else {
            logger.debug(method + ": " + name + " = " + value);
        }
    }

    /**
     * Logs what a chain ended with: its result or its error.
     */
    public static void logResult(ViaLogger logger, String method, String name, Object result, Throwable error) {
        if (error != null) {
            logger.error(method + ": no " + name, error);
        } else {
            logger.debug(method + ": " + name + " = " + result);
        }
    }
}
