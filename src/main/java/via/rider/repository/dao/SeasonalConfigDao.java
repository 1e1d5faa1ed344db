/*
 * Reads and writes the seasonal theme: its config row plus the named custom colors and icons. Each
 * is upserted by primary key and can be removed singly or all together.
 */
package via.rider.repository.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import via.rider.repository.entities.CustomColorEntity;
import via.rider.repository.entities.CustomIconEntity;
import via.rider.repository.entities.SeasonalConfigEntity;

@Dao
public interface SeasonalConfigDao {

    /**
     * Null when the table is empty.
     */
    @Query("SELECT * FROM seasonal_config LIMIT 1")
    SeasonalConfigEntity getSeasonalConfig();

    /**
     * REPLACE is keyed on the primary key. The config's id defaults to 1, so a new theme
     * overwrites the stored one, while colors and icons are replaced by name.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(SeasonalConfigEntity entity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(CustomColorEntity entity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(CustomIconEntity entity);

    @Query("SELECT * FROM custom_icon WHERE name = :name")
    CustomIconEntity getCustomIcon(String name);

    @Query("DELETE FROM custom_icon WHERE name = :name")
    void deleteCustomIcon(String name);

    @Query("DELETE FROM custom_color WHERE name = :name")
    void deleteCustomColor(String name);

    @Query("DELETE FROM seasonal_config")
    void deleteSeasonalConfig();

    @Query("DELETE FROM custom_icon")
    void deleteAllCustomIcons();

    @Query("DELETE FROM custom_color")
    void deleteAllCustomColors();
}
