package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.POJO;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.db.SavedLocations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Switches the ringer inside a saved place. The rows come from the view model that the screens put
 * in POJO before starting this service. Inside a row's radius (metres) the ringer takes that row's
 * mode (0 silent, 1 vibrate, 2 normal), and a sound row's tone becomes the default ringtone. Outside
 * every row the ringer mode saved under "before_ringer" and the kept ringtone are put back.
 */
public class MyLocationService extends Service implements LocationListener {

    private LiveData<List<SavedLocations>> allLocations;
    private List<SavedLocations> locations = new ArrayList<>();
    private final Observer<List<SavedLocations>> observer = rows -> locations = rows;
    private LocationManager locationManager;
    private AudioManager am;

    @Override
    public void onCreate() {
        super.onCreate();
        am = (AudioManager) getSystemService(AUDIO_SERVICE);
        allLocations = POJO.getLocationViewModel().getAllLocations();
        allLocations.observeForever(observer);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            return;
        }
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 10000, 0, this);
        }
    }

    // Started again by every save; the rows and the listener set up in onCreate serve them all.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        float[] distance = new float[1];
        for (SavedLocations sl : locations) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), sl.getLatitude(), sl.getLongitude(), distance);
            if (distance[0] <= sl.getRadius()) {
                am.setRingerMode(sl.getRinger_mode());
                if (sl.getRinger_mode() == AudioManager.RINGER_MODE_NORMAL && !sl.getRingtone().isEmpty()) {
                    if (!POJO.isRingtoneChanged()) {
                        POJO.setDefaultRingtoneUri(RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE));
                        POJO.setRingtoneChanged(true);
                    }
                    // Written to the setting directly: RingtoneManager.setActualDefaultRingtoneUri
                    // ignores a file:// Uri, as the ContentResolver gives it no content type.
                    Settings.System.putString(getContentResolver(), Settings.System.RINGTONE, Uri.fromFile(new File(sl.getRingtone())).toString());
                }
                return;
            }
        }
        am.setRingerMode(getSharedPreferences("locations", MODE_PRIVATE).getInt("before_ringer", am.getRingerMode()));
        if (POJO.isRingtoneChanged()) {
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, POJO.getDefaultRingtoneUri());
            POJO.setRingtoneChanged(false);
        }
    }

    @Override
    public void onDestroy() {
        allLocations.removeObserver(observer);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
