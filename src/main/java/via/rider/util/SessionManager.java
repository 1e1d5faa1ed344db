package via.rider.util;

import via.rider.ViaRiderApplication;
import via.rider.frontend.request.LogOutRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.AccountResponseRepository;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.PersonaRepository;
import via.rider.repository.SearchedAddressRepository;

/**
 * Ends the rider's session on this device.
 */
public class SessionManager {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(SessionManager.class);

    private static SessionManager sInstance;

    public static synchronized SessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    /**
     * The signed-in rider's account arrived (at start-up or refreshed): the session keeps it and
     * hands it on to the screens that follow it (the map's onGetAccountResponse).
     */
    public void onAccountUpdated(AccountResponse response) {
        LOGGER.debug("account updated");
        new AccountResponseRepository(ViaRiderApplication.getInstance()).save(response);
        // the screens showing the account (the map's onGetAccountResponse) take it from the bus
        ViaRiderApplication.getInstance().getEventBus().post(response);
    }

    /**
     * Tells the server to end the session (its auth token then no longer works; the answer is not
     * waited for), and forgets the credentials, the account, the personas and the last address
     * searches, so the next rider on this device starts signed out.
     */
    public void logout() {
        LOGGER.info("logout");
        ViaRiderApplication app = ViaRiderApplication.getInstance();
        BookingRequest credentials = new CredentialsRepository(app).getCredentials().orElse(null);
        if (credentials != null) {
            new LogOutRequest(credentials, ObjectUtils.resolveOrNull(() -> new CityRepository(app).getCity().getCityId()),
                    new AppVersionInfo(app).getClientDetails(),
                    response -> LOGGER.debug("logged out on the server"),
                    error -> LOGGER.warning("server logout failed: " + error.getMessage())).send();
        }
        new CredentialsRepository(app).drop();
        new AccountResponseRepository(app).drop();
        new PersonaRepository(app).drop();
        new SearchedAddressRepository().clear();
    }
}
