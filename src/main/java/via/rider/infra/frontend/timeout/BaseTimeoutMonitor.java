package via.rider.infra.frontend.timeout;

import java.util.HashMap;
import java.util.Map;

import via.rider.infra.frontend.APIManager;
import via.rider.infra.logging.ViaLogger;

/**
 * After a request timed out, tries one plain GET of the backend's base URL through one HTTP stack
 * and keeps how it went, so the failure report can tell a dead network from a stuck client.
 */
public abstract class BaseTimeoutMonitor {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseTimeoutMonitor.class);
    protected static final int TEST_TIMEOUT_MILLIS = 10000;

    public interface TimeoutMonitorListener {
        void onComplete(BaseTimeoutMonitor monitor);
    }

    private final String mName;
    private volatile Result mResult;

    protected BaseTimeoutMonitor(String name) {
        this.mName = name;
    }

    public Result getResult() {
        return mResult;
    }

    /**
     * Runs the test on its own thread and tells the listener when the result is there.
     */
    public void testHttp(final TimeoutMonitorListener listener) {
        new Thread(() -> {
            String url = APIManager.getBaseUrl();
            long start = System.currentTimeMillis();
            Result result;
            try {
                int code = requestUrl(url);
                result = new Result(mName, true, System.currentTimeMillis() - start, String.valueOf(code));
            } catch (Exception e) {
                result = new Result(mName, false, System.currentTimeMillis() - start, e.toString());
            }
            LOGGER.debug(mName + ": " + result.generateAnalyticsParams());
            mResult = result;
            listener.onComplete(this);
        }, mName).start();
    }

    /**
     * Sends one GET of the URL and returns the HTTP status.
     */
    protected abstract int requestUrl(String url) throws Exception;

    public static class Result {
        private final String mName;
        private final boolean mSuccess;
        private final long mDurationMillis;
        private final String mDetails;

        Result(String name, boolean success, long durationMillis, String details) {
            this.mName = name;
            this.mSuccess = success;
            this.mDurationMillis = durationMillis;
            this.mDetails = details;
        }

        /**
         * The result as analytics keys, each prefixed with the monitor's name.
         */
        public Map<String, String> generateAnalyticsParams() {
            Map<String, String> params = new HashMap<>();
            params.put(mName + "_success", String.valueOf(mSuccess));
            params.put(mName + "_duration_ms", String.valueOf(mDurationMillis));
            params.put(mName + (mSuccess ? "_status" : "_error"), mDetails);
            return params;
        }
    }
}
