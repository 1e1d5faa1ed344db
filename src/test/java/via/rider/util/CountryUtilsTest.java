/*
 * Checks CountryUtils lookups against the country list shipped with the app: by ISO code
 * regardless of case and by a phone code passed through normalizePhoneCode. An unknown ISO code, a
 * null ISO code and an unknown phone code all fall back to the default country from AppConstants.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import via.rider.constants.AppConstants;
import via.rider.entities.Country;

/**
 * Countries come from the list that ships with the app (res/raw/countries.tsv).
 */
@RunWith(RobolectricTestRunner.class)
public class CountryUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void findsACountryByIsoCodeIgnoringCase() {
        // The lowercase code still matches the entry whose name and phone code are asserted.
        Country country = CountryUtils.findCountryByIso(context, "gb");
        assertEquals("United Kingdom", country.getName());
        assertEquals("+44", country.getPhoneCode());
    }

    @Test
    public void findsACountryByPhoneCode() {
        // The raw "IL 972" is first passed through normalizePhoneCode, and the lookup then yields
        // the country whose ISO code is IL.
        Country country = CountryUtils.findCountryByPhoneCode(context, CountryUtils.normalizePhoneCode("IL 972"));
        assertEquals("IL", country.getIso());
    }

    @Test
    public void anUnknownCodeGivesTheDefaultCountry() {
        Country defaultCountry = AppConstants.CountryDefaults.getDefaultCountry();
        assertEquals(defaultCountry, CountryUtils.findCountryByIso(context, "zz"));
        // A null code gives the default as well, with no exception.
        assertEquals(defaultCountry, CountryUtils.findCountryByIso(context, null));
        assertEquals(defaultCountry, CountryUtils.findCountryByPhoneCode(context, "+999"));
    }
}
