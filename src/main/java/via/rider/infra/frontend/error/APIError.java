package via.rider.infra.frontend.error;

import via.rider.infra.entity.announcement.Announcement;

/**
 * The error a request ended with: the server's message, the text meant for the rider
 * ("frontend error") and, when the server sent one, an announcement to show. The server names the
 * kind of error in its answer; each kind is a subclass (AuthError, TException, ...), so callers can
 * rethrow it and sort it with catch clauses.
 */
public class APIError extends RuntimeException {
    private final String mFrontendError;
    private final Announcement mAnnouncement;

    public APIError() {
        this(null, null, null);
    }

    public APIError(String message) {
        this(message, null, null);
    }

    public APIError(String message, String frontendError, Announcement announcement) {
        super(message);
        this.mFrontendError = frontendError;
        this.mAnnouncement = announcement;
    }

    public String getFrontendError() {
        return mFrontendError;
    }

    public Announcement getAnnouncement() {
        return mAnnouncement;
    }
}
