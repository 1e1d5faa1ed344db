package via.rider.repository.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The text of the last autocomplete search; one row per search side (AddressType ordinal), so
 * saving a new term replaces the old one.
 */
@Entity(tableName = "auto_complete_search_term")
public class AutoCompleteSearchTermEntity {

    @PrimaryKey
    @ColumnInfo(name = "address_type")
    public int addressType;

    @ColumnInfo(name = "search_term")
    public String searchTerm;

    public AutoCompleteSearchTermEntity(String searchTerm, int addressType) {
        this.searchTerm = searchTerm;
        this.addressType = addressType;
    }

    public String getSearchTerm() {
        return searchTerm;
    }
}
