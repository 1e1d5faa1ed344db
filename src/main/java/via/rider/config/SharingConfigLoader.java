/*
 * Gets the sharing configuration for the current city, either from ShareConfigurationRepository
 * while its stored data is valid or from the server. A server fetch saves the reply and logs an
 * analytics event with connectivity checks taken before and after the request. It shows errors to
 * the user according to their type, then reports the outcome to the caller's LocationCallback2.
 */
package via.rider.config;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import tcl.lyon.R;

import via.rider.activities.ActionItem;
import via.rider.activities.AuthErrorHandler;
import via.rider.callbacks.LocationCallback2;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.SharingConfigRequest;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.repository.CityRepository;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.util.AppVersionInfo;
import via.rider.util.DialogUtils;

public class SharingConfigLoader {

    public void loadSharingConfig(@NonNull ActionItem activity, @Nullable BookingRequest request, boolean showError, @NonNull via.rider.callbacks.LocationCallback2 callback){
        ShareConfigurationRepository shareConfigurationRepository = new ShareConfigurationRepository(activity);

        // Valid stored data is returned without any request. Otherwise a fetch needs the booking
        // request, and without one the callback gets a NullPointerException as its failure.
        if (shareConfigurationRepository.isDataValid()){
            callback.onSuccess(shareConfigurationRepository.getSharingResponse());
        }else {
            if (request != null){
                fetchSharingConfig(activity, request, showError, callback);
            }
            else {
                callback.onFailure(new NullPointerException("credentials object is null"));
            }
        }
    }


    public void fetchSharingConfig(ActionItem activity, @Nullable BookingRequest request, boolean showError, @Nullable via.rider.callbacks.LocationCallback2 callback){

        // Connectivity is sampled before sending, so the analytics event can compare it with the
        // state when the reply arrives.
        boolean isConnected = ConnectivityUtils.isConnected(activity);
        // The activity is held weakly, so a reply that arrives after it is gone skips the dialogs;
        // saving and analytics use the application context instead.
        WeakReference<ActionItem> activityRef = new WeakReference<>(activity);
        Context appContext = activity.getApplicationContext();

        CityRepository cityRepository= new CityRepository(activity);
        SharingConfigRequest sharingConfigRequest = new SharingConfigRequest(request,
                cityRepository.getCity().getCityId(),
                new AppVersionInfo(activity).getVersionName(),
                //onSuccess
                response -> {

                    AnalyticsLogger.logCustomProperty(
                            "api_request_response",
                            MParticle.EventType.Other,
                            buildConnectivityProperties(appContext, isConnected, null));

                    ShareConfigurationRepository repository = new ShareConfigurationRepository(appContext);
                    // Saved before the callback runs, so a caller that reads the repository from
                    // onSuccess sees the new data.
                    repository.save(response);

                    if (callback != null) {
                        callback.onSuccess(response);
                    }

                },
                //onError
                error ->{

                    AnalyticsLogger.logCustomProperty(
                            "api_request_failure",
                            MParticle.EventType.Other,
                            buildConnectivityProperties(appContext, isConnected, error)
                    );

                    try {
                        // Rethrowing lets the catch clauses choose the handling by error type.
                        // Auth errors go to AuthErrorHandler and TException messages are shown as
                        // a dialog. APIError messages are shown only when showError is set, with
                        // the generic server error text used when the message is empty.
                        throw error;
                    } catch (AuthError e) {
                        if (activityRef.get() != null) {
                            AuthErrorHandler.handle(activityRef.get(), e);
                        }
                    } catch( TException e){
                        if (activityRef.get() != null) {
                            DialogUtils.showMessage(activityRef.get(), e.getMessage());
                        }
                    }catch( APIError e ){
                        String errMsg = "";
                        if( showError && activityRef.get() != null)
                        {
                            errMsg = TextUtils.isEmpty(error.getMessage()) ? activityRef.get().getString(R.string.error_server) : error.getMessage();
                            DialogUtils.showMessage(activityRef.get(), errMsg);
                        }
                    }
                    // Whatever the error type, and whether or not a dialog was shown, the callback
                    // still gets the failure.
                    if (callback != null){
                        callback.onFailure(error);
                    }

                });
        sharingConfigRequest.send();
    }

    /**
     * Builds the analytics properties: connectivity before and after the request as "true" or
     * "false", plus the exception and its cause as text when present. A success gives only the two
     * connectivity keys.
     */
    private Map<String, String> buildConnectivityProperties(Context context, boolean isConnected, Exception exception)
    {

        Map<String, String> connectivityProperties = new HashMap<>();
        connectivityProperties.put("connectivity_test_before_request", String.valueOf(isConnected));
        connectivityProperties.put("connectivity_test_after_request", String.valueOf(ConnectivityUtils.isConnected(context)));

        if (exception != null)
        {
            connectivityProperties.put("connectivity_test_exception", exception.toString());
            if (exception.getCause() != null)
            {
                connectivityProperties.put("connectivity_test_exception_cause", exception.getCause().toString());
            }
        }

        return connectivityProperties;
    }


}
