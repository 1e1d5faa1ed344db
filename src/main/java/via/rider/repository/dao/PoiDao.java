/*
 * Room queries for the cached points of interest: read all in insertion order, insert a list, or
 * delete every row.
 */
package via.rider.repository.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import via.rider.repository.entities.PoiEntity;

@Dao
public interface PoiDao {

    @Query("SELECT * FROM poi ORDER BY id")
    List<PoiEntity> getAll();

    @Insert
    void insertAll(List<PoiEntity> pois);

    @Query("DELETE FROM poi")
    void deleteAll();
}
