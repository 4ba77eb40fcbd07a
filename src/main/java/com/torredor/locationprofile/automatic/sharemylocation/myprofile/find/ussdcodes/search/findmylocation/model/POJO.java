/*
 * Holds app-wide shared state in static fields and offers two system checks. Screens pass the
 * selected location (`sl`), an address, the view model and ringtone settings to each other by
 * setting a field here before starting the next screen, which then reads it back. No field is
 * cleared by this class, so a value stays until something overwrites it. `isConnected` and
 * `isMyServiceRunning` only query system services and keep no state.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model;

import android.app.ActivityManager;
import android.content.Context;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.MyLocationService;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.db.SavedLocations;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.viewModel.LocationViewModel;

public class POJO {

    /**
     * All fields are static, so every caller in the process reads and writes the same values.
     */
    private static LocationViewModel locationViewModel ;
    private static Address add;
    private static SavedLocations sl;
    private static Uri defaultRingtoneUri;
    private static boolean ringtoneChanged = false;

    public static boolean isRingtoneChanged() {
        return ringtoneChanged;
    }

    public static void setRingtoneChanged(boolean ringtoneChanged) {
        POJO.ringtoneChanged = ringtoneChanged;
    }

    public static Uri getDefaultRingtoneUri() {
        return defaultRingtoneUri;
    }

    public static void setDefaultRingtoneUri(Uri defaultRingtoneUri) {
        POJO.defaultRingtoneUri = defaultRingtoneUri;
    }

    public static SavedLocations getSl() {
        return sl;
    }

    public static void setSl(SavedLocations sl) {
        POJO.sl = sl;
    }

    public static Address getAdd() {
        return add;
    }

    public static void setAdd(Address add) {
        POJO.add = add;
    }

    public static LocationViewModel getLocationViewModel() {
        return locationViewModel;
    }

    public static void setLocationViewModel(LocationViewModel locationViewModel) {
        POJO.locationViewModel = locationViewModel;
    }

    /**
     * Returns false when the connectivity service is unavailable or there is no active network; a
     * network that is still connecting already counts as connected.
     */
    public static boolean isConnected(Context context){
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (manager != null) {
            networkInfo = manager.getActiveNetworkInfo();
        }
        return (networkInfo!=null && networkInfo.isConnectedOrConnecting());

    }

    /**
     * Returns true as soon as a running service's class name matches `MyLocationService`, and
     * false when none matches or the activity service is unavailable.
     */
    public static boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.
                getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Passing `Integer.MAX_VALUE` asks for the whole running-service list, so no cap on
            // the list can hide the match.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (MyLocationService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }

        }
        return false;
    }

}
