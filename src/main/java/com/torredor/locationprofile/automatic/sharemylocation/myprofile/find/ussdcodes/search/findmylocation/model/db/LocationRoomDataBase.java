/*
 * Declares the Room database holding the `SavedLocations` table at schema version 1 and hands out
 * one shared instance per process. `getDatabase` builds it lazily under a class lock.
 * `destroyInstance` closes that shared instance if it is open.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {SavedLocations.class}, version = 1, exportSchema = false)
public abstract class LocationRoomDataBase extends RoomDatabase{

    public abstract LocationDAO locationDAO();
    // `volatile` lets the unlocked null check in `getDatabase` see an instance built by another
    // thread.
    private static volatile LocationRoomDataBase INSTANCE;

    public static LocationRoomDataBase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (LocationRoomDataBase.class) {
                // The second check inside the lock keeps two threads that both saw null from
                // building two databases.
                if (INSTANCE == null) {
                    // The application context keeps the shared database from holding on to the
                    // caller's Activity.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            LocationRoomDataBase.class, "locations_database")
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        if (INSTANCE != null && INSTANCE.isOpen()){
            INSTANCE.close();
        }
    }

}
