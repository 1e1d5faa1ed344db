package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * The email the rider last signed in with, shown again on the login page, and whether that
 * sign-in went through an identity provider.
 */
public class LoginEmailRepository extends BaseRepository {

    private static final String LOGIN_EMAIL_PREFS = "via.rider.repository.LOGIN_EMAIL_PREFS";
    private static final String LAST_LOGIN_EMAIL = "via.rider.repository.LAST_LOGIN_EMAIL";
    private static final String IS_IDM_LOGIN = "via.rider.repository.IS_IDM_LOGIN";

    public LoginEmailRepository(Context context) {
        super(context, LOGIN_EMAIL_PREFS);
    }

    public void save(String email) {
        setString(LAST_LOGIN_EMAIL, email);
    }

    public String getLastLoginEmail() {
        return getString(LAST_LOGIN_EMAIL, null);
    }

    public void setIsIdmLogin(boolean isIdmLogin) {
        setBoolean(IS_IDM_LOGIN, isIdmLogin);
    }
}
