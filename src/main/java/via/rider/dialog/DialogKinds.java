/*
 * Holds presenters for passenger change dialogs; PASSENGERS_UPDATE_POSSIBLE is the same instance
 * as AnnouncementDialog.Type's, and both presenters here are built as not dismissible.
 */
package via.rider.dialog;

/**
 * The kinds of passenger change dialogs.
 */
public class DialogKinds {

    public static final class Kind {
        public static final AnnouncementDialogs.Presenter PASSENGERS_ESTIMATE = new AnnouncementDialogs.Presenter("passengers_estimate", false);
        public static final AnnouncementDialogs.Presenter PASSENGERS_UPDATE_POSSIBLE = AnnouncementDialog.Type.PASSENGERS_UPDATE_POSSIBLE;

        private Kind() {
        }
    }
}
