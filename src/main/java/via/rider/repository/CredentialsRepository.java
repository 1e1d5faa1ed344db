package via.rider.repository;

import android.content.Context;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.Optional;

/**
 * The rider's credentials from login or sign-up: the rider id and the auth token every request
 * carries. Empty while the rider is signed out.
 */
public class CredentialsRepository extends BaseRepository {

    private static final String CREDENTIALS_PREFS = "via.rider.repository.CREDENTIALS_PREFS";
    private static final String RIDER_ID = "via.rider.repository.CREDENTIALS_RIDER_ID";
    private static final String AUTH_TOKEN = "via.rider.repository.CREDENTIALS_AUTH_TOKEN";
    private static final String ZOPIM_CHAT_ACCOUNT_KEY = "via.rider.repository.ZOPIM_CHAT_ACCOUNT_KEY";
    private static final String WELCOME_MESSAGE_SHOWN = "via.rider.repository.WELCOME_MESSAGE_SHOWN";

    public CredentialsRepository(Context context) {
        super(context, CREDENTIALS_PREFS);
    }

    public void saveCredentials(long riderId, String authToken) {
        setLong(RIDER_ID, riderId);
        setString(AUTH_TOKEN, authToken);
    }

    public Optional<BookingRequest> getCredentials() {
        String authToken = getString(AUTH_TOKEN, null);
        if (!contains(RIDER_ID) || authToken == null) {
            return Optional.empty();
        }
        return Optional.of(new BookingRequest(getLong(RIDER_ID, 0), authToken));
    }

    public void setZopimChatAccountKey(String accountKey) {
        setString(ZOPIM_CHAT_ACCOUNT_KEY, accountKey);
    }

    /** The chat account the last trip support actions named, or null. */
    public String getZopimChatAccountKey() {
        return getString(ZOPIM_CHAT_ACCOUNT_KEY, null);
    }

    /**
     * Whether the signed-in rider has seen the welcome message; forgotten with the credentials.
     */
    public boolean isWelcomeMessageShown() {
        return getBoolean(WELCOME_MESSAGE_SHOWN, false);
    }

    public void setWelcomeMessageShown(boolean shown) {
        setBoolean(WELCOME_MESSAGE_SHOWN, shown);
    }
}
