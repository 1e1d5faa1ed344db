package via.rider.constants;

import via.rider.entities.Country;

public final class AppConstants {

    private AppConstants() {
    }

    public static final class CountryDefaults {

        private static final Country DEFAULT_COUNTRY = new Country("United States", "US", "+1", 0);

        private CountryDefaults() {
        }

        /**
         * The country used when none can be found from the device or a code.
         */
        public static Country getDefaultCountry() {
            return DEFAULT_COUNTRY;
        }
    }
}
