/*
 * Thin pass-through from the screens to LocationRepository. The LiveData list is the repository's,
 * and insert and delete hand their write to it, so callers see a change only when that LiveData
 * emits the new list.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.viewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.db.LocationRepository;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.db.SavedLocations;

import java.util.List;

/**
 * Gives the screens the saved locations through LocationRepository, which runs the writes off the
 * main thread.
 */
public class LocationViewModel extends AndroidViewModel {

    private LocationRepository repository;

    public LocationViewModel(@NonNull Application application) {
        super(application);
        // Built from the Application, so the repository holds no activity.
        repository = new LocationRepository(application);
    }

    public LiveData<List<SavedLocations>> getAllLocations() {
        return repository.getAllLocations();
    }

    /**
     * The same call adds and replaces: an id of 0 gives a new row, any other id overwrites the row
     * with that id.
     */
    public void insert(SavedLocations locations) {
        repository.insert(locations);
    }

    public void delete(int id) {
        repository.delete(id);
    }
}
