/*
 * Room data-access contract for `location_table`: insert or overwrite a row, delete one row by id
 * or all rows, and watch all rows ordered by descending id as `LiveData`.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface LocationDAO {
    /**
     * `REPLACE` makes an insert with an existing id overwrite that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SavedLocations locations);

    @Query("DELETE FROM location_table")
    void deleteAll();

    @Query("DELETE from location_table where id = :id")
    void delete(int id);

    @Query("SELECT * from location_table ORDER BY id DESC")
    LiveData<List<SavedLocations>> getAllLocations();
}
