/*
 * Declares the Room database of six tables at schema version 1, whose implementation Room
 * generates. The three DAOs below reach every table: the search term table goes through
 * AddressDao, and the custom color and icon tables go through SeasonalConfigDao.
 */
package via.rider.repository;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import via.rider.repository.dao.AddressDao;
import via.rider.repository.dao.PoiDao;
import via.rider.repository.dao.SeasonalConfigDao;
import via.rider.repository.entities.AddressEntity;
import via.rider.repository.entities.AutoCompleteSearchTermEntity;
import via.rider.repository.entities.CustomColorEntity;
import via.rider.repository.entities.CustomIconEntity;
import via.rider.repository.entities.PoiEntity;
import via.rider.repository.entities.SeasonalConfigEntity;

@Database(entities = {AddressEntity.class, AutoCompleteSearchTermEntity.class, SeasonalConfigEntity.class,
        CustomColorEntity.class, CustomIconEntity.class, PoiEntity.class}, version = 1, exportSchema = false)
public abstract class ViaRiderDatabase extends RoomDatabase {

    public abstract AddressDao getAddressDao();

    public abstract SeasonalConfigDao getSeasonalConfigDao();

    public abstract PoiDao getPoiDao();
}
