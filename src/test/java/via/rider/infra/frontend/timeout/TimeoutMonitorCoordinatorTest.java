/*
 * Runs TimeoutMonitorCoordinator for one fixed URL and a SocketTimeoutException, then waits for a
 * timeout_monitor event among the MParticle instance's logged events whose failed_url is that URL.
 * With an investigation and a retry count of 2, the report carries the original exception's text,
 * the count, the source action and a success key for each of four probes. With both set to null,
 * the retry_count and source_action keys are absent.
 */
package via.rider.infra.frontend.timeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mparticle.MParticle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import via.rider.infra.model.RequestFailureInvestigation;

@RunWith(RobolectricTestRunner.class)
public class TimeoutMonitorCoordinatorTest {

    private static final String URL = "http://127.0.0.1:8089/ops/rider/heartbeat?from=timeout-monitor-test";

    private static List<MParticle.Event> reports() {
        return MParticle.getInstance().getLoggedEvents().stream()
                .filter(event -> event.name.equals("timeout_monitor"))
                // only this test's reports: a request of another test may time out and report meanwhile
                .filter(event -> URL.equals(event.attributes.get("failed_url"))).collect(Collectors.toList());
    }

    /**
     * Waits up to 300 passes of 50 ms for the count to pass before, then sleeps 200 ms more so a
     * late duplicate can land, and returns the first new report. With before at 0, that is index
     * 0.
     */
    private static Map<String, String> awaitReport(int before) throws InterruptedException {
        for (int i = 0; i < 300 && reports().size() == before; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        List<MParticle.Event> reports = reports();
        // two probes finishing together may each find every result in and report twice
        assertTrue("a report once every probe is done", reports.size() > before);
        return reports.get(before).attributes;
    }

    @Test
    public void reportsTheFailureOnceWithEveryProbesResult() throws Exception {
        HttpUrl url = HttpUrl.get(URL);
        SocketTimeoutException failure = new SocketTimeoutException("timeout");

        int before = reports().size();
        new TimeoutMonitorCoordinator(url, new RequestFailureInvestigation(TimeoutMonitorCoordinatorTest.class, "heartbeat"),
                failure, 2).runTimeoutTests();
        Map<String, String> report = awaitReport(before);
                assertEquals(failure.toString(), report.get("original_exception"));
        // Attributes are strings, so the retry count 2 reads back as "2".
        assertEquals("2", report.get("retry_count"));
        assertEquals("heartbeat", report.get("source_action"));
        for (String probe : new String[]{"toc_okhttp", "toc_okhttp_new", "toc_android", "toc_volley"}) {
            assertTrue(probe, report.containsKey(probe + "_success"));
        }

        // without a retry count or an investigation those keys are left out
        before = reports().size();
        // The same URL is used, so the before count taken just above keeps the first run's reports
        // out.
        new TimeoutMonitorCoordinator(url, null, failure, null).runTimeoutTests();
        report = awaitReport(before);
        assertFalse(report.containsKey("retry_count"));
        assertFalse(report.containsKey("source_action"));
    }
}
