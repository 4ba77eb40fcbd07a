/*
 * Gives view models one access point to the location table and moves each write off the calling
 * thread. The constructor gets the shared database and its DAO and fetches the observable list
 * once. Deletes and inserts are handed to `AsyncTask`'s default serial executor, so writes run one
 * at a time in the order they were called.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.db;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import java.util.List;

public class LocationRepository {

    private LocationDAO locationDAO ;
    private LiveData<List<SavedLocations>> allLocations;

     public LocationRepository(Application application) {
        LocationRoomDataBase db = LocationRoomDataBase.getDatabase(application);
        locationDAO = db.locationDAO() ;
        allLocations = locationDAO.getAllLocations();
    }

     /**
      * Always returns the same `LiveData` created in the constructor, not a new query.
      */
     public LiveData<List<SavedLocations>> getAllLocations(){
         return allLocations;
     }

     public void delete(int id) {
         AsyncTask.execute(() -> locationDAO.delete(id));
     }

     public void deleteAll() {
         AsyncTask.execute(() -> locationDAO.deleteAll());
     }

     public void insert(SavedLocations locations){
         new insertAsyncTask(locationDAO).execute(locations);
     }

    /**
     * Writes only the first argument; any further arguments are ignored.
     */
    private static class insertAsyncTask extends AsyncTask<SavedLocations, Void, Void> {

        private LocationDAO mAsyncTaskDao;

        insertAsyncTask(LocationDAO dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final SavedLocations... params) {
            mAsyncTaskDao.insert(params[0]);
            return null;
        }
    }

}
