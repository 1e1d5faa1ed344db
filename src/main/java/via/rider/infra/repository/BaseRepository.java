package via.rider.infra.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

import via.rider.infra.logging.ViaLogger;

/**
 * A repository keeps its values in its own SharedPreferences file. Server objects are stored as the
 * JSON that Jackson writes for them (as the server sent them); the app's own model objects, which
 * carry no JSON annotations, as the JSON Gson writes from their fields.
 */
public abstract class BaseRepository {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseRepository.class);

    // Properties written under other names than the ones read in (e.g. AppConfig's unannotated
    // getters) are skipped when read back; a list getter is never used as a setter.
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .disable(MapperFeature.USE_GETTERS_AS_SETTERS);

    private static final Gson GSON = new Gson();

    private final SharedPreferences mPreferences;

    protected BaseRepository(Context context, String preferencesName) {
        mPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Removes every value this repository keeps.
     */
    public void drop() {
        mPreferences.edit().clear().apply();
    }

    protected boolean contains(String key) {
        return mPreferences.contains(key);
    }

    protected void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    protected Map<String, ?> getAll() {
        return mPreferences.getAll();
    }

    protected String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    protected void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    protected long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    protected void setLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    protected int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    protected void setInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    protected void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Gives null when nothing is stored under the key or the stored JSON no longer reads as the
     * class.
     */
    protected <T> T getObject(String key, Class<T> clazz) {
        String json = mPreferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return MAPPER.readValue(json, clazz);
        } catch (IOException e) {
            LOGGER.error("Can't read " + key + " as " + clazz.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Storing null removes the value.
     */
    protected void saveObject(String key, Object object) {
        if (object == null) {
            remove(key);
            return;
        }
        try {
            setString(key, MAPPER.writeValueAsString(object));
        } catch (JsonProcessingException e) {
            LOGGER.error("Can't write " + key, e);
        }
    }

    protected <T> T getModel(String key, Class<T> clazz) {
        String json = mPreferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            LOGGER.error("Can't read " + key + " as " + clazz.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Storing null removes the value.
     */
    protected void saveModel(String key, Object model) {
        if (model == null) {
            remove(key);
        } else {
            setString(key, GSON.toJson(model));
        }
    }
}
