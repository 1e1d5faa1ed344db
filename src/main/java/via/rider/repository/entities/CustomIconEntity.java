package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A marker icon of the seasonal theme: its name and the app file it was downloaded to.
 */
@Entity(tableName = "custom_icon")
public class CustomIconEntity {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "file")
    public String file;

    public CustomIconEntity(@NonNull String name, String file) {
        this.name = name;
        this.file = file;
    }
}
