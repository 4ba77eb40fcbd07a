package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.POJO;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.db.SavedLocations;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.viewModel.LocationViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.HostGeocoder.class)
public class AddScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void awaitAddress(Activity activity, String address) {
        TestSupport.await(() -> text(activity, R.id.address).equals(address));
    }

    private SavedLocations savedRow() {
        return TestSupport.await(new LocationViewModel(app).getAllLocations(), rows -> rows.size() == 1).get(0);
    }

    /** Done saved the row, wrote the preferences, started the service and finished the screen. */
    private void assertSaved(Activity activity, int ringer, String lat, String lng) {
        assertTrue(activity.isFinishing());
        assertEquals(MyLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(POJO.getLocationViewModel() != null);
        SharedPreferences prefs = app.getSharedPreferences("locations", Context.MODE_PRIVATE);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(am.getRingerMode(), prefs.getInt("before_ringer", -1));
        assertEquals(ringer, prefs.getInt("ringer", -1));
        assertEquals(lat, prefs.getString("loc_lat", null));
        assertEquals(lng, prefs.getString("loc_lng", null));
    }

    private static void assertRow(SavedLocations row, String name, double lat, double lng, String address, int ringer, int radius, String tone, String state) {
        assertEquals(name, row.getName());
        assertEquals(lat, row.getLatitude(), 0);
        assertEquals(lng, row.getLongitude(), 0);
        assertEquals(address, row.getAddress());
        assertEquals(ringer, row.getRinger_mode());
        assertEquals(Integer.valueOf(radius), row.getRadius());
        assertEquals(tone, row.getRingtone());
        assertEquals(state, row.getSavedState());
    }

    @Test
    public void addByPlaceNameGeocodesTheNameAndSavesThePlace() {
        TestSupport.HostGeocoder.places.add(TestSupport.address("1 Main St", "Cafe Nero", 10.5, 20.25));
        EnterPlaceActivity activity = Robolectric.setupActivity(EnterPlaceActivity.class);

        activity.findViewById(R.id.done).performClick();
        assertEquals(app.getString(R.string.place_prompt), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.etPlace, "Cafe Nero");
        awaitAddress(activity, "1 Main St\n");
        type(activity, R.id.et_radius, "120m");
        activity.findViewById(R.id.work_chip).performClick();
        activity.findViewById(R.id.done).performClick();

        assertEquals(app.getString(R.string.saved_rec), ShadowToast.getTextOfLatestToast());
        assertSaved(activity, 1, "10.5", "20.25");
        assertRow(savedRow(), "Work", 10.5, 20.25, "1 Main St\n", 1, 120, "", "Place");
    }

    @Test
    public void addByCoordinatesReverseGeocodesThemAndSavesTheTag() {
        TestSupport.HostGeocoder.places.add(TestSupport.address("2 High St", "High", 30, 40));
        EnterCoordinatesActivity activity = Robolectric.setupActivity(EnterCoordinatesActivity.class);

        activity.findViewById(R.id.done).performClick();
        assertEquals(app.getString(R.string.latlng_prompt), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.etLat, "30");
        type(activity, R.id.etLng, "40");
        awaitAddress(activity, "2 High St\n");
        type(activity, R.id.et_radius, "");
        activity.findViewById(R.id.others_chip).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.otherTag).getVisibility());
        type(activity, R.id.otherTag, "Gym");
        activity.findViewById(R.id.done).performClick();

        assertSaved(activity, 1, "30.0", "40.0");
        assertRow(savedRow(), "Gym", 30, 40, "2 High St\n", 1, 50, "", "LatLng");
    }

    @Test
    public void addFromCurrentLocationSavesTheLastKnownPlace() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        UseCurrentActivity withoutLocation = Robolectric.setupActivity(UseCurrentActivity.class);
        withoutLocation.findViewById(R.id.done).performClick();
        assertEquals(app.getString(R.string.cl_error_prompt), ShadowToast.getTextOfLatestToast());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(50);
        location.setLongitude(60);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        TestSupport.HostGeocoder.places.add(TestSupport.address("3 Park Rd", "Park", 50, 60));
        UseCurrentActivity activity = Robolectric.setupActivity(UseCurrentActivity.class);

        awaitAddress(activity, "3 Park Rd\n");
        activity.findViewById(R.id.done).performClick();

        assertSaved(activity, 1, "50.0", "60.0");
        assertRow(savedRow(), "Home", 50, 60, "3 Park Rd\n", 1, 50, "", "cl");
    }

    @Test
    public void customToneInSoundModeIsPickedAndSavedWithTheRow() {
        TestSupport.HostGeocoder.places.add(TestSupport.address("1 Main St", "Cafe", 10, 20));
        EnterPlaceActivity activity = Robolectric.setupActivity(EnterPlaceActivity.class);
        type(activity, R.id.etPlace, "Cafe");
        awaitAddress(activity, "1 Main St\n");

        activity.findViewById(R.id.ringerMode).performClick();
        activity.findViewById(R.id.customRing).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("audio/*", picker.getType());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/Music/bells.mp3")));
        assertEquals("bells.mp3", text(activity, R.id.ringtone));
        activity.findViewById(R.id.done).performClick();

        assertRow(savedRow(), "Home", 10, 20, "1 Main St\n", 2, 50, "/sdcard/Music/bells.mp3", "Place");
    }

    @Test
    public void eachAddScreenShowsTheAdMobBannerWhenTheFacebookBannerFails() {
        assertEquals(View.VISIBLE, Robolectric.setupActivity(EnterPlaceActivity.class).findViewById(R.id.am_banner_e_enter_place).getVisibility());
        assertEquals(View.VISIBLE, Robolectric.setupActivity(EnterCoordinatesActivity.class).findViewById(R.id.am_banner_e_co_ordin).getVisibility());
        assertEquals(View.VISIBLE, Robolectric.setupActivity(UseCurrentActivity.class).findViewById(R.id.am_banner_e_current_loc).getVisibility());
    }

    /** Every add and edit screen cycles mute, vibrate, sound and offers customRing only in sound. */
    @Test
    public void ringerModeCyclesTheIconAndShowsCustomRingOnlyInSoundMode() {
        POJO.setSl(new SavedLocations(7, "Home", 10, 20, "a", 1, 50, "", "Place"));
        Class<?>[] screens = {EnterPlaceActivity.class, EnterCoordinatesActivity.class, UseCurrentActivity.class,
                EditPlacesActivity.class, EditCoordinateActivity.class, EditCLActivity.class};
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        int[] icons = {R.drawable.ic_speaker, R.drawable.ic_mute, R.drawable.ic_phone_vibration};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.setupActivity((Class<Activity>) screen);
            ImageView indicator = activity.findViewById(R.id.ringIndi);
            assertEquals(screen.getSimpleName(), R.drawable.ic_phone_vibration, shadowOf(indicator.getDrawable()).getCreatedFromResId());
            for (int icon : icons) {
                activity.findViewById(R.id.ringerMode).performClick();
                assertEquals(screen.getSimpleName(), icon, shadowOf(indicator.getDrawable()).getCreatedFromResId());
                assertEquals(screen.getSimpleName(), icon == R.drawable.ic_speaker ? View.VISIBLE : View.GONE,
                        activity.findViewById(R.id.customRing).getVisibility());
            }
        }
    }
}
