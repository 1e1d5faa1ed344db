/*
 * Resolves a Country for the rider, either from a lookup key or from telephony data. detectCountry
 * reads the SIM country ISO and uses the network country ISO only when the SIM value is empty. It
 * then matches that code case-insensitively against the list from CountryLoader. Both find methods
 * walk that list in order, return the first match, and fall back to the default country when
 * nothing matches.
 */
package via.rider.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import via.rider.constants.AppConstants;
import via.rider.entities.Country;

public final class CountryUtils {

	/**
	 * An empty or unknown code matches no entry and yields the default country rather than null.
	 */
	public static Country findCountryByIso(Context context, String countryIso2) {
		for (Country country : CountryLoader.loadCountries(context)) {
			if (country.getIso().equalsIgnoreCase(countryIso2)) {
				return country;
			}
		}

		return AppConstants.CountryDefaults.getDefaultCountry();
	}

	public static String getNetworkCountryIso2(Context context) {
		String countryIso2;

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		countryIso2 = telephonyManager.getNetworkCountryIso();

		return countryIso2;
	}

	public static String getSimCountryIso2(Context context) {
		String countryIso2;

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		countryIso2 = telephonyManager.getSimCountryIso();
		return countryIso2;
	}

	public static Country findCountryByPhoneCode(Context context, String phoneCode) {
		for (Country country : CountryLoader.loadCountries(context)) {
			if (country.getPhoneCode().equalsIgnoreCase(phoneCode)) {
				return country;
			}
		}
		return AppConstants.CountryDefaults.getDefaultCountry();
	}

	public static Country detectCountry(Context context) {
		String countryCode = getSimCountryIso2(context);

		// The SIM value is checked first; the network value is used only if the SIM value is null
		// or empty.
		if (TextUtils.isEmpty(countryCode)) {
			countryCode = getNetworkCountryIso2(context);
		}

		return findCountryByIso(context, countryCode);
	}

	public static String normalizePhoneCode(String logCountryCode) {
		// Strips every non-digit and then prefixes a plus, so "(972)" becomes "+972" and "+1-"
		// becomes "+1"; a null argument throws.
		return "+" + logCountryCode.replaceAll("[^0-9]", "");
	}

}
