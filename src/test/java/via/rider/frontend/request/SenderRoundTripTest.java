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
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import via.rider.components.ticket.TicketSummaryRepository;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.PhoneVerificationUserError;
import via.rider.frontend.response.GetConcessionsResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.frontend.APIManager;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.repository.core.Resource;
import via.rider.infra.frontend.repository.core.Status;

/**
 * Senders against a small HTTP server on the loopback: the answer reaches the response listener
 * parsed, an error answer reaches the error listener as the APIError its body names.
 */
@RunWith(RobolectricTestRunner.class)
public class SenderRoundTripTest {

    private HttpServer server;
    private final AtomicReference<String> requestBody = new AtomicReference<>();
    private volatile int status;
    private volatile String answer;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                requestBody.set(exchange.getRequestURI().getPath() + " " + body.toString(StandardCharsets.UTF_8.name()));
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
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
        server.stop(0);
    }

    private void answerWith(int status, String json) {
        this.status = status;
        this.answer = json;
    }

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
        Resource<GetConcessionsResponse> result = awaitResult(new TicketSummaryRepository()
                .loadTicketSummary(new BookingRequest(42L, "token-42"), 7L, null, 42L));

        assertEquals(Status.SUCCESS, result.getStatus());
        assertEquals("u-1", result.getData().getUUID());
        assertEquals(java.util.Arrays.asList(3, 5), result.getData().getConcessionIds());
        assertEquals("saved", result.getData().getConcessionSuccessMessage());
        // the body the sender built: who asks and for which city
        String sent = requestBody.get();
        assertTrue(sent, sent.startsWith("/account/rider/concessions/get "));
        assertTrue(sent, sent.contains("\"auth_token\":\"token-42\"") && sent.contains("\"city_id\":7"));

        answerWith(401, "{\"type\":\"AuthError\",\"message\":\"Invalid token\"}");
        result = awaitResult(new TicketSummaryRepository()
                .loadTicketSummary(new BookingRequest(42L, "stale"), 7L, null, 42L));

        assertEquals(Status.ERROR, result.getStatus());
        assertTrue(result.getError() instanceof AuthError);
        assertEquals("Invalid token", result.getError().getMessage());
    }

    @Test
    public void anErrorBodyBecomesTheErrorItNamesWithItsFields() throws Exception {
        AtomicReference<APIError> error = new AtomicReference<>();
        answerWith(400, "{\"type\":\"PhoneVerificationUserError\",\"message\":\"bad number\","
                + "\"frontend_error\":\"This number can't be used\",\"illegal_phone\":true}");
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
        assertNull(userError.getAnnouncement());

        // a server failure without a body is a plain APIError, not an auth error
        error.set(null);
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
}
