package via.rider.repository.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point of interest of the rider's city shown on the map (e.g. a transit stop), as the server
 * sent it.
 */
@Entity(tableName = "poi")
public class PoiEntity {

    /**
     * Left at 0 by the ignored constructor, so Room assigns it on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "poi_id")
    public Long poiId;

    @ColumnInfo(name = "description")
    public String description;

    @ColumnInfo(name = "type")
    public String type;

    @ColumnInfo(name = "latitude")
    public double latitude;

    @ColumnInfo(name = "longitude")
    public double longitude;

    public PoiEntity() {
    }

    @Ignore
    public PoiEntity(Long poiId, String description, String type, double latitude, double longitude) {
        this.poiId = poiId;
        this.description = description;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    /**
     * Builds a new LatLng on each call from the two stored coordinates.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
