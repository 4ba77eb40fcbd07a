/*
 * Builds the home list from the view model's LiveData, so the adapter is handed each new list of
 * rows as the table changes, and wires three buttons to the add screens. Before starting
 * MyLocationService it stores this screen's view model in POJO, because the service reads its rows
 * from there in its onCreate. The permission request comes last and its answer is not handled
 * here: a service started before the grant stops itself in onCreate and needs a later start, such
 * as the one a save makes.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.POJO;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.adapter.LocationAdapter;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.viewModel.LocationViewModel;

/**
 * Home screen: lists the saved locations, newest first, and opens the three ways of adding one.
 * Asks for the location permission that UseCurrentActivity and MyLocationService need, and
 * starts MyLocationService when it is not running.
 */
public class StartUpActivity extends AppCompatActivity {

    LocationViewModel locationViewModel;
    LocationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);

        // ViewModelProviders.of(this) scopes the view model to this activity, so it survives
        // configuration changes and the adapter gets that same instance.
        locationViewModel = ViewModelProviders.of(this).get(LocationViewModel.class);
        adapter = new LocationAdapter(this, locationViewModel);
        RecyclerView recyclerView = findViewById(R.id.locations);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Observed with this activity as owner: updates stop when it is destroyed, and each
        // emitted list replaces the adapter's rows.
        locationViewModel.getAllLocations().observe(this, adapter::setLocations);

        findViewById(R.id.enter_place).setOnClickListener(v -> startActivity(new Intent(this, EnterPlaceActivity.class)));
        findViewById(R.id.enter_coordinates).setOnClickListener(v -> startActivity(new Intent(this, EnterCoordinatesActivity.class)));
        findViewById(R.id.use_current).setOnClickListener(v -> startActivity(new Intent(this, UseCurrentActivity.class)));

        // Order matters here: POJO must hold the view model before startService, since the
        // service's onCreate reads it at once.
        if (!POJO.isMyServiceRunning(this)) {
            POJO.setLocationViewModel(locationViewModel);
            startService(new Intent(this, MyLocationService.class));
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Coarse location is asked for together with fine, but only fine is checked here and
            // by MyLocationService.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }
}
