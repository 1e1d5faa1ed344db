/*
 * Tests ViaLogger in the two modes set by its static init. FullLogger writes to the Android log,
 * splitting a long message into 2048-character pieces and putting the prefix and the thread name
 * only on the first piece. FileLogger sends each call to the slf4j logger held in mFileLogger and
 * puts nothing on the Android log. Here that logger is swapped by reflection for a proxy that
 * records the method name and first argument.
 */
package via.rider.infra.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.slf4j.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ViaLoggerTest {

    /**
     * startsWith is needed because the first piece's tag also carries the thread name.
     */
    private static List<ShadowLog.LogItem> ownLogs() {
        return ShadowLog.getLogs().stream().filter(item -> item.tag.startsWith("ViaLoggerTest"))
                .collect(Collectors.toList());
    }

    @Test
    public void fullLoggerSplitsLongMessagesAndPrefixesOnlyTheFirstPiece() {
        ViaLogger.init(ViaLogger.FullLogger.class, "[ride 7] ");
        ViaLogger logger = ViaLogger.getLogger(ViaLoggerTest.class);
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < 5000; i++) {
            message.append((char) ('a' + i % 26));
        }
        ShadowLog.clear();
        // The 5000 characters split as 2048 + 2048 + 904. The 9-character prefix rides on the
        // first piece, making it 2057 long.
        logger.info(message.toString());

        List<ShadowLog.LogItem> pieces = ownLogs();
        assertEquals(3, pieces.size());
        assertEquals("ViaLoggerTest: " + Thread.currentThread().getName(), pieces.get(0).tag);
        assertEquals("ViaLoggerTest", pieces.get(1).tag);
        assertEquals("[ride 7] ".length() + 2048, pieces.get(0).msg.length());
        assertEquals(2048, pieces.get(1).msg.length());
        assertEquals(904, pieces.get(2).msg.length());
        assertEquals(Log.INFO, pieces.get(2).type);
        assertEquals("[ride 7] " + message, pieces.get(0).msg + pieces.get(1).msg + pieces.get(2).msg);

        // an empty message puts nothing on the screen log
        ShadowLog.clear();
        logger.warning("");
        assertTrue(ownLogs().isEmpty());
    }

    @Test
    public void fileLoggerWritesOnlyToTheFileLogUnderTheShortClassName() throws Exception {
        ViaLogger.init(ViaLogger.FileLogger.class, "");
        ViaLogger logger = ViaLogger.getLogger(ViaLoggerTest.class);
        List<String> written = new ArrayList<>();
        Logger file = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class[]{Logger.class},
                (proxy, method, args) -> {
                    written.add(method.getName() + ": " + args[0]);
                    return null;
                });
        // The field is replaced on this instance after getLogger, so only this logger writes to
        // the proxy.
        Field field = ViaLogger.class.getDeclaredField("mFileLogger");
        field.setAccessible(true);
        field.set(logger, file);
        ShadowLog.clear();

        logger.warning("low battery");
        logger.verbose("tick");
        logger.error("failed", new IllegalStateException("boom"));

        assertEquals("warn: ViaLoggerTest low battery", written.get(0));
        assertEquals("trace: ViaLoggerTest tick", written.get(1));
        // startsWith allows more text after the exception's toString.
        assertTrue(written.get(2).startsWith("error: ViaLoggerTest failed\njava.lang.IllegalStateException: boom"));
        assertTrue(ownLogs().isEmpty());
        // init is static, so this puts FullLogger with an empty prefix back for later tests.
        ViaLogger.init(ViaLogger.FullLogger.class, "");
    }
}
