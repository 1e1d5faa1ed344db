/*
 * Three BaseTimeoutMonitor variants. Each sends the same plain GET through a different HTTP stack
 * and returns only the status code, so their results can be compared after a timeout.
 */
package via.rider.infra.frontend.timeout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import via.rider.infra.frontend.APIManager;

/**
 * The HTTP stacks the timeout report compares.
 */
public class TimeoutMonitorImplsContainer {

    /**
     * OkHttp: either the app's own client (with its interceptors and timeouts) or a fresh default
     * client.
     */
    public static class TimeoutMonitorOkHttpImpl extends BaseTimeoutMonitor {
        /**
         * True to go through the app's configured client with its interceptors and timeouts; false
         * for a separate default client.
         */
        private final boolean mUseAppClient;

        public TimeoutMonitorOkHttpImpl(String name, boolean useAppClient) {
            super(name);
            this.mUseAppClient = useAppClient;
        }

        @Override
        protected int requestUrl(String url) throws Exception {
            // Falls back to a new client with 10000 ms connect and read timeouts in two cases:
            // when a fresh client is asked for, or when APIManager has no instance or client yet.
            OkHttpClient client = mUseAppClient && APIManager.getInstance() != null && APIManager.getInstance().getOkHttpClient() != null
                    ? APIManager.getInstance().getOkHttpClient()
                    : new OkHttpClient.Builder()
                            .connectTimeout(TEST_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                            .readTimeout(TEST_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                            .build();
            // Only the status is read. Closing the response in try-with-resources releases its
            // connection without reading the body.
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                return response.code();
            }
        }
    }

    /**
     * The platform's HttpURLConnection.
     */
    public static class TimeoutMonitorAndroidImpl extends BaseTimeoutMonitor {
        public TimeoutMonitorAndroidImpl(String name) {
            super(name);
        }

        @Override
        protected int requestUrl(String url) throws Exception {
            return requestWithUrlConnection(url, TEST_TIMEOUT_MILLIS);
        }
    }

    /**
     * The request a Volley queue would make: Volley's HurlStack sends through HttpURLConnection,
     * with Volley's default timeout of 2500 ms. The app carries no Volley itself.
     */
    public static class TimeoutMonitorVolleyImpl extends BaseTimeoutMonitor {
        private static final int VOLLEY_DEFAULT_TIMEOUT_MILLIS = 2500;

        public TimeoutMonitorVolleyImpl(String name) {
            super(name);
        }

        @Override
        protected int requestUrl(String url) throws Exception {
            return requestWithUrlConnection(url, VOLLEY_DEFAULT_TIMEOUT_MILLIS);
        }
    }

    private static int requestWithUrlConnection(String url, int timeoutMillis) throws Exception {
        // openConnection does not connect yet, so the timeouts set below apply to the connection
        // that getResponseCode opens. A timeout raises an exception that testHttp records as a
        // failure.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            return connection.getResponseCode();
        } finally {
            // Runs whether getResponseCode returned or threw.
            connection.disconnect();
        }
    }
}
