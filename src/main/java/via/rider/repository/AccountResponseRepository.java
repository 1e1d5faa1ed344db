package via.rider.repository;

import android.content.Context;

import via.rider.frontend.response.AccountResponse;
import via.rider.infra.repository.BaseRepository;

/**
 * The rider's account as the server last sent it. Callers share one copy in memory, so a change
 * made to it is seen by all of them and stored with the next save.
 */
public class AccountResponseRepository extends BaseRepository {

    private static final String ACCOUNT_RESPONSE_PREFS = "via.rider.repository.ACCOUNT_RESPONSE_PREFS";
    private static final String ACCOUNT_RESPONSE = "via.rider.repository.ACCOUNT_RESPONSE";

    private static AccountResponse sCachedAccount;

    public AccountResponseRepository(Context context) {
        super(context, ACCOUNT_RESPONSE_PREFS);
    }

    public AccountResponse getAccountResponse() {
        synchronized (AccountResponseRepository.class) {
            if (sCachedAccount == null) {
                sCachedAccount = getObject(ACCOUNT_RESPONSE, AccountResponse.class);
            }
            return sCachedAccount;
        }
    }

    public void save(AccountResponse accountResponse) {
        synchronized (AccountResponseRepository.class) {
            sCachedAccount = accountResponse;
            saveObject(ACCOUNT_RESPONSE, accountResponse);
        }
    }

    @Override
    public void drop() {
        synchronized (AccountResponseRepository.class) {
            sCachedAccount = null;
            super.drop();
        }
    }
}
