package via.rider.infra.logging;

/**
 * The logger that getLogger hands out when no logger class was set with init (or it can't be
 * built): it drops every message.
 */
public class DummyLogger extends ViaLogger {

    public DummyLogger(String className) {
        super(className);
    }

    @Override
    public void debug(String msg) {
    }

    @Override
    public void error(String msg) {
    }

    @Override
    public void info(String msg) {
    }

    @Override
    public void verbose(String msg) {
    }

    @Override
    public void warning(String msg) {
    }

    @Override
    public void error(String msg, Throwable exception) {
    }
}
