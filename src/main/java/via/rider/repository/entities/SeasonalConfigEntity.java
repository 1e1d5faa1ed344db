/*
 * Room row for the downloaded seasonal theme: its version, validity window, city and a ready flag.
 * The fixed primary key makes the table a single slot, which each insert with REPLACE overwrites.
 */
package via.rider.repository.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * The seasonal theme the app last downloaded: a single row, replaced by each new theme.
 */
@Entity(tableName = "seasonal_config")
public class SeasonalConfigEntity {

    /**
     * This initializer gives every instance id 1 whichever constructor is used, which is what
     * keeps the theme to one row.
     */
    @PrimaryKey
    public int id = 1;

    @ColumnInfo(name = "version")
    public String version;

    @ColumnInfo(name = "start_date")
    public long startDate;

    @ColumnInfo(name = "expiration_date")
    public long expirationDate;

    @ColumnInfo(name = "city_id")
    public long cityId;

    /** True once every file of the theme has been downloaded. */
    @ColumnInfo(name = "ready")
    public boolean ready;

    public SeasonalConfigEntity() {
    }

    /**
     * Leaves ready false, so a freshly built theme counts as not fully downloaded until
     * setReady(true) is called.
     */
    @Ignore
    public SeasonalConfigEntity(String version, long startDate, long expirationDate, long cityId) {
        this.version = version;
        this.startDate = startDate;
        this.expirationDate = expirationDate;
        this.cityId = cityId;
    }

    public String getVersion() {
        return version;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public long getCityId() {
        return cityId;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public String toString() {
        return "SeasonalConfigEntity{version=" + version + ", startDate=" + startDate
                + ", expirationDate=" + expirationDate + ", cityId=" + cityId + ", ready=" + ready + "}";
    }
}
