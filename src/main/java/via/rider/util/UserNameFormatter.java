/*
 * Builds the display name from the profile_user_name resource. It passes last name first when the
 * app config asks to swap names, and first name first otherwise, including when no config is
 * stored.
 */
package via.rider.util;

import android.content.Context;

import tcl.lyon.R;

import via.rider.frontend.account.AppConfig;
import via.rider.frontend.entity.profile.PersonName;
import via.rider.repository.RiderConfigurationRepository;

public class UserNameFormatter {

	public static String formatUserName(Context context, RiderConfigurationRepository riderConfigRepository, PersonName personName) {
		AppConfig appConfig = riderConfigRepository.getAppConfigurationMap();
		if (appConfig != null && appConfig.shouldSwapFirstLastNames()) {
			return context.getString(R.string.profile_user_name, personName.getLastName(), personName.getFirstName());
		} else {
			return context.getString(R.string.profile_user_name, personName.getFirstName(), personName.getLastName());
		}
	}
}
