/*
 * Runs senders and a repository against an HttpServer on a free loopback port, and APIManager is
 * pointed at it before each test. One handler serves every path: it records the path and body of
 * the latest request, counts requests, delays POST answers when asked, closes the first dropFirst
 * connections unanswered, and otherwise replies with the status and JSON set through answerWith.
 * Each test fires a call and idles the main looper in a bounded loop until a listener or the
 * LiveData yields, then checks both what was parsed and what was sent. The volatile fields are set
 * on the test thread and read on the server's handler thread.
 */
package via.rider.frontend.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Interceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import via.rider.components.ticket.TicketSummaryRepository;
import via.rider.frontend.GoogleApi;
import via.rider.frontend.ViaApi;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.PhoneVerificationUserError;
import via.rider.frontend.request.concession.PoiListRequest;
import via.rider.frontend.response.DriverCallResponse;
import via.rider.frontend.response.GetConcessionsResponse;
import via.rider.frontend.response.PoiListResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.frontend.APIManager;
import via.rider.infra.frontend.LoggingInterceptorConfig;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.repository.core.Resource;
import via.rider.infra.frontend.repository.core.Status;
import via.rider.infra.model.RequestFailureInvestigation;

/**
 * Senders against a small HTTP server on the loopback: the answer reaches the response listener
 * parsed, an error answer reaches the error listener as the APIError its body names, a call without
 * answer is sent again as its retry policy allows, and a timed-out call gets the network tested.
 */
@RunWith(RobolectricTestRunner.class)
public class SenderRoundTripTest {

    private HttpServer server;
    private final AtomicReference<String> requestBody = new AtomicReference<>();
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Requests numbered up to this count are dropped; with 2, the first and second go unanswered
     * and the third gets the answer.
     */
    private volatile int dropFirst;
    /**
     * The delay applies only to POST requests and happens before the request is counted.
     */
    private volatile long answerAfterMillis;
    private volatile int status;
    private volatile String answer;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The whole body is read before answering and stored after the path with one space
                // between, as in "/account/rider/concessions/get {...}".
                in.transferTo(body);
                requestBody.set(exchange.getRequestURI().getPath() + " " + body.toString(StandardCharsets.UTF_8.name()));
            }
            if ("POST".equals(exchange.getRequestMethod()) && answerAfterMillis > 0) {
                try {
                    Thread.sleep(answerAfterMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Every request is counted, dropped ones included, and the retry test's count of 3
            // relies on this.
            if (requests.incrementAndGet() <= dropFirst) {
                // the connection closes without an answer
                exchange.close();
                return;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // For an empty answer, the length 0 selects chunked encoding and no bytes are written.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The Application's start-up ran APIManager.init; point it at this server.
        APIManager.changeBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        // Stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    private void answerWith(int status, String json) {
        this.status = status;
        this.answer = json;
    }

    /**
     * Observes without a lifecycle, skips LOADING states and returns the first state with any
     * other status. It gives up after 500 passes of about 10 ms and fails with the last state it
     * saw.
     */
    private static Resource<GetConcessionsResponse> awaitResult(LiveData<Resource<GetConcessionsResponse>> data) throws InterruptedException {
        AtomicReference<Resource<GetConcessionsResponse>> last = new AtomicReference<>();
        data.observeForever(last::set);
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (last.get() != null && last.get().getStatus() != Status.LOADING) {
                return last.get();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer, last state " + last.get());
    }

    @Test
    public void ticketSummaryGetsTheParsedAnswerOrTheAuthError() throws Exception {
        answerWith(200, "{\"uuid\":\"u-1\",\"concession_ids\":[3,5],\"success_message\":\"saved\"}");
        // Rider 42 with token-42 asks for city 7; the body check below looks for both the token
        // and city_id 7.
        Resource<GetConcessionsResponse> result = awaitResult(new TicketSummaryRepository()
                .loadTicketSummary(new BookingRequest(42L, "token-42"), 7L, null, 42L));

        assertEquals(Status.SUCCESS, result.getStatus());
        assertEquals("u-1", result.getData().getUUID());
        assertEquals(Arrays.asList(3, 5), result.getData().getConcessionIds());
        assertEquals("saved", result.getData().getConcessionSuccessMessage());
        // the body the sender built: who asks and for which city
        String sent = requestBody.get();
        assertTrue(sent, sent.startsWith("/account/rider/concessions/get "));
        assertTrue(sent, sent.contains("\"auth_token\":\"token-42\"") && sent.contains("\"city_id\":7"));

        // A 401 whose body names AuthError must come back as an ERROR resource holding that type
        // and its message.
        answerWith(401, "{\"type\":\"AuthError\",\"message\":\"Invalid token\"}");
        result = awaitResult(new TicketSummaryRepository()
                .loadTicketSummary(new BookingRequest(42L, "stale"), 7L, null, 42L));

        assertEquals(Status.ERROR, result.getStatus());
        assertTrue(result.getError() instanceof AuthError);
        assertEquals("Invalid token", result.getError().getMessage());
    }

    @Test
    public void aBodyIsSentWithWhatItsRequestAddsToTheTypeTheCallNames() throws Exception {
        // the driver call names BaseRiderRequest; its RiderRequest adds the rider's id
        answerWith(200, "{\"uuid\":\"call-1\"}");
        AtomicReference<DriverCallResponse> answer = new AtomicReference<>();
        new DriverCallRequest(new BookingRequest(42L, "token-42"), 7L, null, answer::set, null).send();
        // The loop stops as soon as the answer arrives; only the sent body is checked afterwards.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String sent = requestBody.get();
        // rider_id 42 comes from the BookingRequest's id and sits next to the auth token that
        // request carries.
        assertTrue(sent, sent.contains("\"rider_id\":42") && sent.contains("\"auth_token\":\"token-42\""));
    }

    @Test
    public void anErrorBodyBecomesTheErrorItNamesWithItsFields() throws Exception {
        AtomicReference<APIError> error = new AtomicReference<>();
        answerWith(400, "{\"type\":\"PhoneVerificationUserError\",\"message\":\"bad number\","
                + "\"frontend_error\":\"This number can't be used\",\"illegal_phone\":true}");
        // The response listener throws, so a call that parsed as a success would fail the test.
        new VerifyPhoneRequest(null, "+15550100", "1", "1234", 7L, null,
                response -> { throw new AssertionError("no answer expected"); }, error::set).send();
        for (int i = 0; i < 500 && error.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(String.valueOf(error.get()), error.get() instanceof PhoneVerificationUserError);
        PhoneVerificationUserError userError = (PhoneVerificationUserError) error.get();
        assertEquals("bad number", userError.getMessage());
        assertEquals("This number can't be used", userError.getFrontendError());
        assertTrue(userError.isIllegalPhone());
        // The body has no announcement field, so it is read as null.
        assertNull(userError.getAnnouncement());

        // a server failure without a body is a plain APIError, not an auth error
        error.set(null);
        // An empty 500 names no type, and the exact class check rules out any subclass of
        // APIError.
        answerWith(500, "");
        new VerifyPhoneRequest(null, "+15550100", "1", "1234", 7L, null,
                response -> { throw new AssertionError("no answer expected"); }, error::set).send();
        for (int i = 0; i < 500 && error.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(error.get());
        assertEquals(APIError.class, error.get().getClass());
    }

    @Test
    public void aCallWithoutAnswerIsSentAgainAsOftenAsItsRetryPolicyAllows() throws Exception {
        // Two dropped connections meet a limit of two retries. The first try and the first retry
        // fail and the second retry gets the answer, so 1 + 2 = 3 requests reach the server.
        dropFirst = 2;
        answerWith(200, "{\"uuid\":\"poi-1\"}");
        AtomicReference<PoiListResponse> answer = new AtomicReference<>();
        AtomicReference<APIError> error = new AtomicReference<>();
        GetPoiRequest call = new GetPoiRequest(new PoiListRequest(7L, 42L, "token-42", Collections.singletonList("station")),
                answer::set, error::set);
        call.setRetryPolicy(RetryPolicy.newBuilder().withMaxRetries(2).build());
        call.send();
        for (int i = 0; i < 500 && answer.get() == null && error.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNull(error.get());
        assertEquals("poi-1", answer.get().getUUID());
        assertEquals(3, requests.get());
    }

    @Test
    public void aTimedOutCallFailsAndHasTheNetworkTestedForItsReport() throws Exception {
        String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Re-initialises APIManager with the same base URL and API interfaces, passing 300L, an
        // empty logging config and no interceptors. The server then holds the POST for 1000 ms.
        APIManager.init(baseUrl, Arrays.asList(ViaApi.class, GoogleApi.class), 300L,
                new LoggingInterceptorConfig(Collections.emptyList(), Collections.emptyList()), new Interceptor[0]);
        answerAfterMillis = 1000;
        answerWith(200, "{}");
        AtomicReference<APIError> error = new AtomicReference<>();
        // The investigation's source name, verify, comes back in the report as source_action.
        new VerifyPhoneRequest(null, "+15550100", "1", "1234", 7L, null,
                response -> { throw new AssertionError("no answer expected"); }, error::set)
                .setFailureInvestigation(new RequestFailureInvestigation(SenderRoundTripTest.class, "verify"))
                .send();
        String report = null;
        // Scans the whole screen log on each pass for an entry mentioning timeout_monitor, for up
        // to 1000 passes of about 10 ms.
        for (int i = 0; i < 1000 && report == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg != null && item.msg.contains("timeout_monitor")) {
                    report = item.msg;
                }
            }
            Thread.sleep(10);
        }

        assertNotNull(error.get());
        // A socket timeout is an InterruptedIOException, so this check accepts it as the failure's
        // cause.
        assertTrue(error.get().getCause() instanceof java.io.InterruptedIOException);
        // one report: the failed call, where it was sent from, and each HTTP stack's test
        assertNotNull("no timeout report", report);
        assertTrue(report, report.contains("failed_url=" + baseUrl + "account/rider/phone/verification/check"));
        assertTrue(report, report.contains("source_action=verify"));
        // The first probe only needs its key present; the other three must report true.
        assertTrue(report, report.contains("toc_okhttp_success=") && report.contains("toc_okhttp_new_success=true")
                && report.contains("toc_android_success=true") && report.contains("toc_volley_success=true"));
    }
}
