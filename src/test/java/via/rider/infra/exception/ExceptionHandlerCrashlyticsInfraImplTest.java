/*
 * Exercises ExceptionHandlerCrashlyticsInfraImpl through a subclass whose isCrashlyticsEnabled
 * returns a fixed flag, and reads reports back from Robolectric's log. When enabled, one logged
 * exception yields one report carrying that same throwable plus the user id and user data set
 * earlier, along with a plain log line. setUserData takes a String but rejects a Double. When
 * disabled, user data, messages and exceptions send nothing.
 */
package via.rider.infra.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerCrashlyticsInfraImplTest {

    private static ExceptionHandler handler(boolean enabled) {
        return new ExceptionHandlerCrashlyticsInfraImpl() {
            @Override
            public boolean isCrashlyticsEnabled() {
                return enabled;
            }
        };
    }

    private static List<ShadowLog.LogItem> crashReports() {
        // Only entries tagged Crashlytics count as reports.
        return ShadowLog.getLogs().stream().filter(item -> item.tag.equals("Crashlytics")).collect(Collectors.toList());
    }

    @Test
    public void enabledHandlerReportsTheExceptionWithTheRiderData() {
        ExceptionHandler handler = handler(true);
        handler.initHandler(RuntimeEnvironment.getApplication());
        handler.setUserId("rider-9");
        handler.setUserData("city_id", 12L);
        // The log is cleared after the set-up calls, so only output from logException is counted.
        ShadowLog.clear();

        IllegalStateException boom = new IllegalStateException("boom");
        handler.logException(boom);

        List<ShadowLog.LogItem> reports = crashReports();
        assertEquals(1, reports.size());
        assertSame(boom, reports.get(0).throwable);
        // The user id and the city_id value of 12 set above must both appear in the report text.
        assertTrue(reports.get(0).msg, reports.get(0).msg.contains("user rider-9") && reports.get(0).msg.contains("city_id=12"));
        // the exception is also logged as a warning on the screen log
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> "java.lang.IllegalStateException: boom".equals(item.msg)));
    }

    @Test
    public void userDataTakesOnlyLongsAndTextAndADisabledHandlerSendsNothing() {
        ExceptionHandler enabled = handler(true);
        enabled.initHandler(RuntimeEnvironment.getApplication());
        enabled.setUserData("email_domain", "example.org");
        try {
            enabled.setUserData("rating", 4.5);
            fail("a Double was taken");
        } catch (RuntimeException expected) {
            // The message names the rejected value's class.
            assertEquals("Type Case Not Implemented for java.lang.Double", expected.getMessage());
        }

        ExceptionHandler disabled = handler(false);
        disabled.initHandler(RuntimeEnvironment.getApplication());
        ShadowLog.clear();
        // A disabled handler takes the Double without throwing, since any exception here would
        // fail the test.
        disabled.setUserData("rating", 4.5);
        disabled.logMessage("not sent");
        disabled.logException(new IllegalStateException("kept local"));
        assertTrue(crashReports().isEmpty());
    }
}
