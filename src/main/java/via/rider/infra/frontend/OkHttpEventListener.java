/*
 * Records, for each request URL, the latest OkHttp call event as a CallState, so the caller can
 * later look up how far a call got. Every event callback writes through setState into one map
 * keyed by the full URL text. A later call to the same URL overwrites the stage of an earlier one.
 * getLastStateForUrl reads the stage back by the same key, and entries stay in the map after the
 * call ends.
 */
package via.rider.infra.frontend;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Remembers, per request URL, the last stage its HTTP call reached, so a failed call can tell where
 * it stopped (DNS, connect, waiting for the answer, ...).
 */
public class OkHttpEventListener extends EventListener {
    /**
     * Keyed by the URL's toString, query included. Callbacks of calls running at the same time may
     * write it while another thread reads it, which a ConcurrentHashMap allows without outside
     * locking.
     */
    private final Map<String, CallState> mLastStates = new ConcurrentHashMap<>();

    /**
     * Null when no event has been seen for this exact URL text; otherwise the stage written last.
     */
    @Nullable
    public CallState getLastStateForUrl(HttpUrl url) {
        return mLastStates.get(url.toString());
    }

    private void setState(Call call, CallState state) {
        mLastStates.put(call.request().url().toString(), state);
    }

    @Override
    public void callStart(Call call) {
        setState(call, CallState.CALL_START);
    }

    /**
     * When a pooled connection is reused, no DNS or connect events fire, so the state can go from
     * CALL_START straight to CONNECTION_ACQUIRED.
     */
    @Override
    public void dnsStart(Call call, String domainName) {
        setState(call, CallState.DNS_START);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        setState(call, CallState.DNS_END);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        setState(call, CallState.CONNECT_START);
    }

    /**
     * Only HTTPS calls pass the two secure-connect stages; for plain HTTP the state goes from
     * CONNECT_START to CONNECT_END.
     */
    @Override
    public void secureConnectStart(Call call) {
        setState(call, CallState.SECURE_CONNECT_START);
    }

    @Override
    public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
        setState(call, CallState.SECURE_CONNECT_END);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
        setState(call, CallState.CONNECT_END);
    }

    /**
     * OkHttp may try another route after this, so CONNECT_FAILED can be followed by a new
     * CONNECT_START for the same URL.
     */
    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
        setState(call, CallState.CONNECT_FAILED);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        setState(call, CallState.CONNECTION_ACQUIRED);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        setState(call, CallState.CONNECTION_RELEASED);
    }

    @Override
    public void requestHeadersStart(Call call) {
        setState(call, CallState.REQUEST_HEADERS_START);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        setState(call, CallState.REQUEST_HEADERS_END);
    }

    @Override
    public void requestBodyStart(Call call) {
        setState(call, CallState.REQUEST_BODY_START);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        setState(call, CallState.REQUEST_BODY_END);
    }

    @Override
    public void responseHeadersStart(Call call) {
        setState(call, CallState.RESPONSE_HEADERS_START);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        setState(call, CallState.RESPONSE_HEADERS_END);
    }

    @Override
    public void responseBodyStart(Call call) {
        setState(call, CallState.RESPONSE_BODY_START);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        setState(call, CallState.RESPONSE_BODY_END);
    }

    @Override
    public void callEnd(Call call) {
        setState(call, CallState.CALL_END);
    }

    /**
     * The last event of a call that failed; callEnd is its counterpart for a call that finished.
     */
    @Override
    public void callFailed(Call call, IOException ioe) {
        setState(call, CallState.CALL_FAILED);
    }
}
