/*
 * Logs each request as a curl command, then each answer with its status, URL, time and body, both
 * at debug level. Names in the values to hide are masked as *** in request headers and at any
 * depth in JSON bodies of both request and answer. The answer body is only peeked, so the response
 * passes on to the caller unread.
 */
package via.rider.infra.frontend.interceptors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import via.rider.infra.logging.ViaLogger;

/**
 * Logs every request as a curl command line and every answer with its status and body. Header and
 * JSON field values whose names are in the values to hide are masked; answers of URLs that contain
 * one of the "not beautify" entries are logged as received instead of pretty-printed.
 */
public class CurlLoggerInterceptor implements Interceptor {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(CurlLoggerInterceptor.class);
    private static final String HIDDEN = "***";
    /**
     * 1024 * 1024 = 1,048,576 bytes: at most this much of an answer body is copied for the log.
     */
    private static final long MAX_LOGGED_BODY = 1024 * 1024;

    private final List<String> mValuesToHide;
    private final List<String> mUrlToNotBeautify;
    private final ObjectMapper mObjectMapper = new ObjectMapper();

    public CurlLoggerInterceptor(List<String> valuesToHide, List<String> urlToNotBeautify) {
        this.mValuesToHide = valuesToHide != null ? valuesToHide : new ArrayList<>();
        this.mUrlToNotBeautify = urlToNotBeautify != null ? urlToNotBeautify : new ArrayList<>();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        LOGGER.debug(toCurl(request));

        long start = System.currentTimeMillis();
        Response response = chain.proceed(request);
        long took = System.currentTimeMillis() - start;

        String url = request.url().toString();
        // peekBody copies up to MAX_LOGGED_BODY bytes and leaves the body readable by the caller.
        // A longer JSON body is cut, fails to parse in formatBody and is logged as the raw cut
        // text.
        String body = response.peekBody(MAX_LOGGED_BODY).string();
        LOGGER.debug("<-- " + response.code() + " " + url + " (" + took + " ms)\n" + formatBody(body, !isNotBeautified(url)));
        return response;
    }

    private String toCurl(Request request) throws IOException {
        StringBuilder curl = new StringBuilder("curl -X ").append(request.method());
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            // The match is exact and case-sensitive: an entry "Authorization" masks that header
            // but not one named "authorization".
            String value = mValuesToHide.contains(headers.name(i)) ? HIDDEN : headers.value(i);
            curl.append(" -H \"").append(headers.name(i)).append(": ").append(value).append('"');
        }
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            MediaType contentType = requestBody.contentType();
            // headers.get ignores case, so the body's content type is added only when no
            // Content-Type header of any spelling is already listed.
            if (contentType != null && headers.get("Content-Type") == null) {
                curl.append(" -H \"Content-Type: ").append(contentType).append('"');
            }
            Buffer buffer = new Buffer();
            // The body is written into a separate buffer and read as UTF-8 text. It is masked but
            // kept compact inside the -d argument.
            requestBody.writeTo(buffer);
            curl.append(" -d '").append(formatBody(buffer.readUtf8(), false)).append('\'');
        }
        return curl.append(" \"").append(request.url()).append('"').toString();
    }

    private boolean isNotBeautified(String url) {
        for (String part : mUrlToNotBeautify) {
            if (url.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A JSON body gets its hidden values masked (and is pretty-printed when asked); any other body
     * is returned as it is.
     */
    private String formatBody(String body, boolean beautify) {
        try {
            JsonNode json = mObjectMapper.readTree(body);
            // A body that is not a JSON object or array, such as a number, plain text or an empty
            // body, is returned unchanged.
            if (json == null || !json.isContainerNode()) {
                return body;
            }
            hideValues(json);
            return beautify ? mObjectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(json)
                    : mObjectMapper.writeValueAsString(json);
        } catch (IOException e) {
            return body;
        }
    }

    private void hideValues(JsonNode node) {
        if (node.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                // A matching field is replaced whole, even if its value is an object or array, and
                // is not searched further; other fields are searched recursively.
                if (mValuesToHide.contains(field.getKey())) {
                    ((ObjectNode) node).put(field.getKey(), HIDDEN);
                } else {
                    hideValues(field.getValue());
                }
            }
        } else if (node.isArray()) {
            for (JsonNode item : node) {
                hideValues(item);
            }
        }
    }
}
