/*
 * After a failed request, starts four timeout monitors and sends one analytics event that combines
 * all their results with the failure details. The constructor builds the monitors, runTimeoutTests
 * starts each one with a shared listener, and every completion checks again whether all results
 * are in. The event is logged only when no monitor's result is missing.
 */
package via.rider.infra.frontend.timeout;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.HttpUrl;

import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.model.RequestFailureInvestigation;

public class TimeoutMonitorCoordinator {
    private final String mUrl;
    private final Throwable mOriginalThrowable;
    @Nullable
    private final Integer mRetryCount;
    private final RequestFailureInvestigation mRequestFailureInvestigation;

    private final ArrayList<BaseTimeoutMonitor> mMonitors;

    public TimeoutMonitorCoordinator(HttpUrl url, RequestFailureInvestigation requestFailureInvestigation, Throwable originalThrowable, @Nullable Integer retryCount) {
        this.mUrl = url.toString();
        this.mMonitors = new ArrayList<>();
        this.mOriginalThrowable = originalThrowable;
        this.mRequestFailureInvestigation = requestFailureInvestigation;
        this.mRetryCount = retryCount;

        initMonitors();
    }

    private void initMonitors() {
        // The order here sets the order in which the monitors' analytics params are merged below.
        mMonitors.add(new TimeoutMonitorImplsContainer.TimeoutMonitorOkHttpImpl("toc_okhttp", true));
        mMonitors.add(new TimeoutMonitorImplsContainer.TimeoutMonitorOkHttpImpl("toc_okhttp_new", false));
        mMonitors.add(new TimeoutMonitorImplsContainer.TimeoutMonitorAndroidImpl("toc_android"));
        mMonitors.add(new TimeoutMonitorImplsContainer.TimeoutMonitorVolleyImpl("toc_volley"));
    }

    // called whenever a monitor completes; once every monitor has a result,
    // the full set of results is reported to analytics.
    private void onSingleResultReady() {
        for (BaseTimeoutMonitor monitor : mMonitors) {
            // Any monitor still without a result ends this call, so only the completion that
            // leaves no result missing reaches the reporting step.
            if (!(monitor.getResult() != null)) return;
        }

        AnalyticsLogger.logCustomProperty("timeout_monitor", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("failed_url", mUrl);
            put("original_exception", mOriginalThrowable.toString());
            if (mRetryCount != null) {
                put("retry_count", String.valueOf(mRetryCount));
            }
            if (mRequestFailureInvestigation != null) {
                // Keys are merged with put and putAll, so a key repeated by a later source, such
                // as a later monitor, overwrites the earlier value.
                putAll(mRequestFailureInvestigation.getAnalyticsParams());
            }
            for (BaseTimeoutMonitor monitor : mMonitors) {
                putAll(monitor.getResult().generateAnalyticsParams());
            }
        }});
    }

    /**
     * Must be called after construction to start the monitors; nothing is reported until every
     * monitor has called back.
     */
    public void runTimeoutTests() {
        BaseTimeoutMonitor.TimeoutMonitorListener listener = new BaseTimeoutMonitor.TimeoutMonitorListener() {
            @Override
            public void onComplete(BaseTimeoutMonitor monitor) {
                onSingleResultReady();
            }
        };

        for (BaseTimeoutMonitor monitor : mMonitors) {
            monitor.testHttp(listener);
        }
    }
}
