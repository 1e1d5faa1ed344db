/*
 * Room row for one named theme color stored as a string; the name is the primary key, so saving a
 * color under an existing name replaces it.
 */
package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A color of the seasonal theme, by its name.
 */
@Entity(tableName = "custom_color")
public class CustomColorEntity {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "value")
    public String value;

    public CustomColorEntity(@NonNull String name, String value) {
        this.name = name;
        this.value = value;
    }
}
