package via.rider.state;

/**
 * Flags that last for one run of the app.
 */
public final class SessionFlags {

    private SessionFlags() {
    }

    /** What this session has done with deeplinks. */
    public static final class Deeplinks {

        private static final Deeplinks INSTANCE = new Deeplinks();

        private Deeplinks() {
        }

        public static Deeplinks get() {
            return INSTANCE;
        }
    }
}
