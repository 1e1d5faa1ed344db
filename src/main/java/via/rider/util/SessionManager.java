package via.rider.util;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.AccountResponseRepository;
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
     * Forgets the credentials, the account, the personas and the last address searches, so the
     * next rider on this device starts signed out.
     */
    public void logout() {
        LOGGER.info("logout");
        ViaRiderApplication app = ViaRiderApplication.getInstance();
        new CredentialsRepository(app).drop();
        new AccountResponseRepository(app).drop();
        new PersonaRepository(app).drop();
        new SearchedAddressRepository().clear();
    }
}
