package via.rider.repository;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import via.rider.infra.repository.BaseRepository;

/**
 * The A/B test variables the app last received (LeanplumVariablesWorker saves them), by name.
 */
public class ABTestingRepository extends BaseRepository {

    private static final String AB_TESTING_PREFS = "via.rider.repository.AB_TESTING_PREFS";

    public ABTestingRepository(Context context) {
        super(context, AB_TESTING_PREFS);
    }

    public void setABBooleanVariable(String name, Boolean value) {
        setString(name, String.valueOf(value));
    }

    public void setABIntegerVariable(String name, Integer value) {
        setString(name, String.valueOf(value));
    }

    public void setABStringVariable(String name, String value) {
        setString(name, value);
    }

    public boolean isABBooleanEnabled(String name) {
        return isABBooleanEnabled(name, false);
    }

    public boolean isABBooleanEnabled(String name, boolean defaultValue) {
        String value = getString(name, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /**
     * The stored value, or the default when none is stored or it is not a number.
     */
    public Integer getABIntegerVariable(String name, int defaultValue) {
        String value = getString(name, null);
        if (value != null) {
            try {
                return Integer.valueOf(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public String getABStringVariable(String name) {
        return getString(name, null);
    }

    /**
     * Every stored variable with its value as text, as sent along with proposal requests.
     */
    public Map<String, String> getABValuesMap() {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, ?> entry : getAll().entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return values;
    }
}
