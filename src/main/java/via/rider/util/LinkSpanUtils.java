package via.rider.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;

/**
 * Text helpers of the address search and the support emails.
 */
public final class LinkSpanUtils {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(LinkSpanUtils.class);

    private LinkSpanUtils() {
    }

    /**
     * True when the text contains the filter, ignoring case; an empty filter matches any text, a
     * null text matches only an empty filter.
     */
    public static boolean matches(String text, String filter) {
        if (filter == null || filter.isEmpty()) {
            return true;
        }
        return text != null && text.toLowerCase(Locale.getDefault()).contains(filter.toLowerCase(Locale.getDefault()));
    }

    /**
     * The value as text for an email body.
     */
    public static String format(Object value) {
        return String.valueOf(value);
    }

    /**
     * Kept by the proposal list, which calls it once per row; it has nothing to apply.
     */
    public static void apply(int count) {
    }

    /**
     * The whole raw resource as UTF-8 text; null when it can't be read.
     */
    public static String readRawResource(int rawResId) {
        try (InputStream in = ViaRiderApplication.getInstance().getResources().openRawResource(rawResId);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("Can't read raw resource " + rawResId, e);
            return null;
        }
    }
}
