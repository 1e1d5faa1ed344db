/*
 * Completes account creation on the device from the server's create-account response. It saves the
 * credentials, creates help-info and photo records, stores login details, registers the new user
 * id with tracking services and then asks the application to fetch first trips. Most inputs come
 * as parameters; the selected image path and the IDM-login flag are read from the intent that
 * started sign-up.
 */
package via.rider.model.login;

import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import com.appsflyer.AppsFlyerLib;
import com.leanplum.Leanplum;

import via.rider.ViaRiderApplication;
import via.rider.analytics.event.wav.WavMessageEvent;
import via.rider.config.AppConfig;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.response.AccountCreateResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.AccountAction;
import via.rider.model.UserHelpInfo;
import via.rider.model.UserPhoto;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.TrackingUtils;

public class SignUpViewModel extends ViewModel {

    public void handleCreateAccountResponse(AccountCreateResponse accountCreateResponse, CredentialsRepository credentialsRepository
            , UserHelpInfoRepository userHelpInfoRepository, LoginEmailRepository loginEmailRepository, Intent bindingIntent
            , ViaLogger logger, UserPhotoRepository userPhotoRepository, BookingRequest bookingRequest, Long cityId
    , String welcomeMessage) {

        // The id from getWhoAmI keys every stored record and tracking call below; it must be
        // non-null because the signup tracking call invokes toString() on it.
        credentialsRepository.saveCredentials(accountCreateResponse.getWhoAmI().getId(), accountCreateResponse.getWhoAmI().getAuthToken());
        // prepare user help info
        if (userHelpInfoRepository.getUserHelpInfoById(accountCreateResponse.getWhoAmI().getId()) == null) {
            UserHelpInfo userHelpInfo = new UserHelpInfo(accountCreateResponse.getWhoAmI().getId());
            userHelpInfo.setSeen(false);
            userHelpInfoRepository.add(userHelpInfo);
        }

        // save selected image locally
        String localImagePath = bindingIntent.getStringExtra("selected_image");
        // TextUtils.isEmpty treats a missing extra (null) and an empty path alike, so neither case
        // adds a photo record.
        if (!TextUtils.isEmpty(localImagePath)) {
            userPhotoRepository.add(new UserPhoto(accountCreateResponse.getWhoAmI().getId(), localImagePath));
        }
        // Falls back to false when the intent has no such extra.
        loginEmailRepository.setIsIdmLogin(bindingIntent.getBooleanExtra("is_idm_login_extra", false));
        // save the last email used
        loginEmailRepository.save(accountCreateResponse.getRiderAccount().getRiderProfile().getContact().getEmail());

        // track signup
        TrackingUtils.trackSignup(AccountAction.SIGNUP, accountCreateResponse.getRiderAccount().getRiderProfile().getContact().getEmail(), accountCreateResponse.getWhoAmI().getId().toString());

        if (AppConfig.trackingFlags.isAppsFlyerEnabled()) {
            // register user in Apps Flyer
            AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(accountCreateResponse.getWhoAmI().getId()));
        }
        // Leanplum receives the user id only when its tracking flag is on; the content refresh
        // after this block runs whatever the flag's value.
        if (AppConfig.trackingFlags.isLeanplumEnabled()) {
            // Register user in Leanplum
            Leanplum.setUserId(String.valueOf(accountCreateResponse.getWhoAmI().getId()));
            logger.debug("onCreateAccountResponse() Leanplum.setUserId(" + accountCreateResponse.getWhoAmI().getId() + ")");
            Leanplum.forceContentUpdate();
        }

        logger.debug("Signup: OnCreateAccountResponse, Start MapActivity");
        Leanplum.forceContentUpdate();

        // track wav
        if (!TextUtils.isEmpty(accountCreateResponse.getWavMessage())) {
            // Runs only for a non-empty WAV message in the response; a null or empty message logs
            // no event.
            via.rider.analytics.AnalyticsTracker.getInstance().logEvent(new WavMessageEvent(true, true));
        }
        // Ends by passing the booking request and city id to the application object, so loading
        // first trips is handled outside this view model.
        logger.debug("Signup: make async FTs request after adding PM");
        // Requests first trips for the caller-supplied city id.
        ViaRiderApplication.getInstance().requestFirstTrips(bookingRequest, cityId);
    }

}
