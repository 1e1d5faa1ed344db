/*
 * Logging base that sends each message to an SLF4J logger and, in the full variant, also to
 * Android logcat. init stores a logger class and a prefix in static fields, and getLogger
 * reflectively builds that class for a caller's class name, so init must run before loggers are
 * requested. FileLogger writes only to the SLF4J logger, while FullLogger also splits messages
 * into logcat chunks, tagging the first with class and thread and prefixing it.
 */
package via.rider.infra.logging;

import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.Constructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import via.rider.infra.interfaces.ActionCallback;

public abstract class ViaLogger {

    private String mClassName;

    /**
     * Concrete logger class chosen by init; getLogger instantiates it through its String
     * constructor.
     */
    private static Class mViaLoggerClass;

    /**
     * Shared prefix from init, prepended to the first logcat chunk of FullLogger messages.
     */
    private static String mPrefix;

    private Logger mFileLogger;

    public ViaLogger(String className) {
        // Keeps the simple name after the last dot, e.g. via.rider.Foo becomes Foo; with no dot
        // lastIndexOf gives -1 and the whole name is kept.
        mClassName = className.substring(className.lastIndexOf('.') + 1);
        mFileLogger = LoggerFactory.getLogger(className);
    }

    /**
     * Tag and text for one logcat entry, handed to the callback in logInChunks.
     */
    private static class LogMessage {
        String tag;
        String message;

        LogMessage(String tag, String message) {
            this.tag = tag;
            this.message = message;
        }
    }

    /**
     * Set the Logger to work with
     *
     * @param loggerClass - should extend ViaLogger
     */
    public static void init(Class loggerClass, String rideId) {
        mViaLoggerClass = loggerClass;
        mPrefix = rideId;
    }

    public static ViaLogger getLogger(Class c) {
        DummyLogger dummyLogger = new DummyLogger(DummyLogger.class.getSimpleName());
        // Any failure, including init not having run (a null class), no String constructor, or a
        // class that is not a ViaLogger, returns the DummyLogger built first.
        try {
            // setAccessible lets reflection call non-public constructors such as FullLogger's
            // private one.
            Constructor constructor = mViaLoggerClass.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
            return (ViaLogger) constructor.newInstance(c.getName());
        } catch (Exception ex) {
            return dummyLogger;
        }
    }

    String getPrefix() {
        return mPrefix;
    }

    protected String getClassName() {
        return mClassName;
    }

    protected Logger getFileLogger() {
        return mFileLogger;
    }

    /**
     * Send a DEBUG log message
     *
     * @param msg
     *         The message you would like logged.
     */
    public abstract void debug(String msg);

    /**
     * Send a ERROR log message
     *
     * @param msg
     *         The message you would like logged.
     */
    public abstract void error(String msg);

    /**
     * Send an INFO log message
     *
     * @param msg
     *         The message you would like logged.
     */
    public abstract void info(String msg);

    /**
     * Send a verbose log message
     *
     * @param msg
     *         The message you would like logged.
     */
    public abstract void verbose(String msg);

    /**
     * Send a warning log message
     *
     * @param msg
     *         The message you would like logged.
     */
    public abstract void warning(String msg);

    /**
     * Send an ERROR log message
     *
     * @param msg
     *         The message you would like logged.
     * @param exception
     *         The exception that you would like logged
     */
    public abstract void error(String msg, Throwable exception);

    /***
     * Log the message only to file logger and not to screen.
     ***/
    public static class FileLogger extends ViaLogger {
        public FileLogger(String className) {
            super(className);
        }

        @Override
        public void debug(String msg) {
            // Messages go to the SLF4J logger prefixed with the simple class name and a space.
            getFileLogger().debug(getClassName() + " " + msg);
        }

        @Override
        public void error(String msg) {
            getFileLogger().error(getClassName() + " " + msg);
        }

        @Override
        public void error(String msg, Throwable exception) {
            // The stack trace is appended as text on a new line so the file holds it together with
            // the message.
            getFileLogger().error(getClassName() + " " + msg + "\n" + android.util.Log.getStackTraceString(exception));
        }

        @Override
        public void info(String msg) {
            getFileLogger().info(getClassName() + " " + msg);
        }

        @Override
        public void verbose(String msg) {
            // SLF4J has no verbose level, so verbose maps to trace.
            getFileLogger().trace(getClassName() + " " + msg);
        }

        @Override
        public void warning(String msg) {
            getFileLogger().warn(getClassName() + " " + msg);
        }
    }

    public static class FullLogger extends ViaLogger {

        /**
         * Most message characters per logcat entry; the first entry also carries the prefix, so it
         * can exceed this.
         */
        private static final int MAX_CHUNK_SIZE = 2048;

        private FullLogger(String className) {
            super(className);
        }

        private String getThread() {
            return Thread.currentThread().getName();
        }

        /**
         * Walks the message in MAX_CHUNK_SIZE steps: a 5000-character message gives chunks at 0,
         * 2048 and 4096 of 2048, 2048 and 904 characters. Only the first chunk gets the thread in
         * its tag and the prefix; an empty message sends nothing to logcat.
         */
        private void logInChunks(String msg, @NonNull ActionCallback<LogMessage> logAction) {
            int start = 0;
            while (start < msg.length()) {
                String tag = start == 0 ? getClassName() + ": " + getThread() : getClassName();
                String prefix = start == 0 ? getPrefix() : "";
                logAction.call(new LogMessage(tag, prefix + msg.substring(start, Math.min(msg.length(), start + MAX_CHUNK_SIZE))));
                start += MAX_CHUNK_SIZE;
            }
        }

        @Override
        public void debug(String msg) {
            logInChunks(msg, logMessage -> Log.d(logMessage.tag, logMessage.message));
            // The file logger gets the whole message once, unsplit, after the logcat chunks.
            getFileLogger().debug(getClassName() + " " + msg);
        }

        @Override
        public void error(String msg) {
            logInChunks(msg, logMessage -> Log.e(logMessage.tag, logMessage.message));
            getFileLogger().error(getClassName() + " " + msg);
        }

        @Override
        public void error(String msg, Throwable exception) {
            // The exception is attached to every chunk, so logcat repeats its stack trace once per
            // chunk.
            logInChunks(msg, logMessage -> Log.e(logMessage.tag, logMessage.message, exception));
            getFileLogger().error(getClassName() + " " + msg + "\n" + android.util.Log.getStackTraceString(exception));
        }

        @Override
        public void info(String msg) {
            logInChunks(msg, logMessage -> Log.i(logMessage.tag, logMessage.message));
            getFileLogger().info(getClassName() + " " + msg);
        }

        @Override
        public void verbose(String msg) {
            logInChunks(msg, logMessage -> Log.v(logMessage.tag, logMessage.message));
            getFileLogger().trace(getClassName() + " " + msg);
        }

        @Override
        public void warning(String msg) {
            logInChunks(msg, logMessage -> Log.w(logMessage.tag, logMessage.message));
            getFileLogger().warn(getClassName() + " " + msg);
        }

    }
}
