package via.rider.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tcl.lyon.R;
import via.rider.entities.Country;
import via.rider.infra.logging.ViaLogger;

/**
 * Reads the countries the app offers from res/raw/countries.tsv: one country a line, in name
 * order, as name, ISO code and calling code separated by tabs.
 */
public final class CountryLoader {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(CountryLoader.class);

    private static List<Country> sCountries;

    private CountryLoader() {
    }

    /**
     * The file is read once; every call gets its own copy of the list.
     */
    public static synchronized List<Country> loadCountries(Context context) {
        if (sCountries == null) {
            sCountries = Collections.unmodifiableList(readCountries(context));
        }
        return new ArrayList<>(sCountries);
    }

    private static List<Country> readCountries(Context context) {
        List<Country> countries = new ArrayList<>();
        try (InputStream in = context.getResources().openRawResource(R.raw.countries);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\t");
                if (fields.length == 3) {
                    countries.add(new Country(fields[0], fields[1], fields[2], 0));
                }
            }
        } catch (IOException e) {
            LOGGER.error("Can't read the country list", e);
        }
        return countries;
    }
}
