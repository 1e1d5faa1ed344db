package via.rider.dialog;

/**
 * What announcement dialogs share: how one is presented and how the rider answered it.
 */
public class AnnouncementDialogs {

    /**
     * How an announcement dialog is presented: its name (for the log) and whether the rider may
     * close it without pressing one of its buttons.
     */
    public static class Presenter {
        private final String name;
        private final boolean dismissible;

        public Presenter(String name, boolean dismissible) {
            this.name = name;
            this.dismissible = dismissible;
        }

        public String getName() {
            return name;
        }

        public boolean isDismissible() {
            return dismissible;
        }
    }

    /**
     * Told whether the rider confirmed the announcement (its positive button) or cancelled it.
     */
    public interface ResultCallback {
        void onConfirm();

        void onCancel();
    }
}
