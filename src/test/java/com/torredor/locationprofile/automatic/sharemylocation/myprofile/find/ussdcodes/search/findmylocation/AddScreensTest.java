/*
 * Drives the three add screens under Robolectric, with geocoding answered from
 * TestSupport.HostGeocoder.places, which each test fills. Most tests click Done on an incomplete
 * form to check the prompt toast, fill the form, wait for the geocoded address to appear because
 * lookups finish off the UI thread, then click Done and check both the side effects (finished
 * screen, started service, view model in POJO, preferences) and the stored row read back through a
 * new LocationViewModel. The last two tests check layout and the ringer cycle without saving.
 * TestSupport.reset runs after every test.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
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

/**
 * The class-wide shadow makes every screen's geocoding answer from HostGeocoder.places, so no
 * network is needed.
 */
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

    /**
     * Polls until the address view shows exactly this text, including the trailing newline that
     * follows each address line on screen.
     */
    private static void awaitAddress(Activity activity, String address) {
        TestSupport.await(() -> text(activity, R.id.address).equals(address));
    }

    /**
     * A fresh view model reads the same database the screen wrote; waiting for exactly one row
     * also waits out the insert, which finishes off the test thread.
     */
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
        // before_ringer must equal the current ringer mode: Done records the mode in force when
        // saving, which MyLocationService restores outside every place.
        assertEquals(am.getRingerMode(), prefs.getInt("before_ringer", -1));
        // ringer is the mode chosen on the form; 1 is vibrate, the mode each add screen starts in.
        assertEquals(ringer, prefs.getInt("ringer", -1));
        // Coordinates are kept as strings in Double.toString form, so a typed 30 reads back as
        // "30.0" while 10.5 stays "10.5".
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

        // Done with no place typed shows the place prompt and saves nothing, so the later save
        // leaves the only row.
        activity.findViewById(R.id.done).performClick();
        assertEquals(app.getString(R.string.place_prompt), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.etPlace, "Cafe Nero");
        awaitAddress(activity, "1 Main St\n");
        // Typed with a unit suffix; the row later holds 120, so only the number counts.
        type(activity, R.id.et_radius, "120m");
        // The work chip makes the row's name "Work"; with no chip clicked the name is "Home", as
        // the later tests show.
        activity.findViewById(R.id.work_chip).performClick();
        activity.findViewById(R.id.done).performClick();

        assertEquals(app.getString(R.string.saved_rec), ShadowToast.getTextOfLatestToast());
        assertSaved(activity, 1, "10.5", "20.25");
        // savedState records which add screen made the row: "Place" here, "LatLng" and "cl" for
        // the other two.
        assertRow(savedRow(), "Work", 10.5, 20.25, "1 Main St\n", 1, 120, "", "Place");
    }

    @Test
    public void addByCoordinatesReverseGeocodesThemAndSavesTheTag() {
        // Reverse lookup of 30, 40 finds this place; 31, 40 has no entry, which the test uses
        // below.
        TestSupport.HostGeocoder.places.add(TestSupport.address("2 High St", "High", 30, 40));
        EnterCoordinatesActivity activity = Robolectric.setupActivity(EnterCoordinatesActivity.class);

        activity.findViewById(R.id.done).performClick();
        assertEquals(app.getString(R.string.latlng_prompt), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.etLat, "30");
        type(activity, R.id.etLng, "40");
        awaitAddress(activity, "2 High St\n");
        type(activity, R.id.etLat, "31"); // no place there: the old address goes, so Done cannot save it
        awaitAddress(activity, "");
        // Done geocodes typed coordinates off the UI thread: the address shows only afterwards.
        type(activity, R.id.etLat, "30");
        activity.findViewById(R.id.done).performClick();
        // Read straight after the click, before the lookup started by Done returns, so the address
        // is still empty.
        assertEquals("", text(activity, R.id.address));
        awaitAddress(activity, "2 High St\n");
        // An empty radius falls back to 50, the value the saved row holds.
        type(activity, R.id.et_radius, "");
        // The others chip reveals the otherTag field, whose text becomes the row's name instead of
        // a fixed tag.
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
        // With the permission granted but no last known fix, Done shows the error prompt rather
        // than saving.
        UseCurrentActivity withoutLocation = Robolectric.setupActivity(UseCurrentActivity.class);
        withoutLocation.findViewById(R.id.done).performClick();
        assertEquals(app.getString(R.string.cl_error_prompt), ShadowToast.getTextOfLatestToast());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(50);
        location.setLongitude(60);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        TestSupport.HostGeocoder.places.add(TestSupport.address("3 Park Rd", "Park", 50, 60));
        // A new screen is set up after the fix is in place, so its start-up read finds the
        // location and geocodes it.
        UseCurrentActivity activity = Robolectric.setupActivity(UseCurrentActivity.class);

        awaitAddress(activity, "3 Park Rd\n");
        activity.findViewById(R.id.done).performClick();

        assertSaved(activity, 1, "50.0", "60.0");
        // No chip was clicked and no radius typed, so the row has the default name "Home" and
        // radius 50.
        assertRow(savedRow(), "Home", 50, 60, "3 Park Rd\n", 1, 50, "", "cl");
    }

    /** The host's media store, with one audio file: item 42, at /sdcard/Music/bells.mp3. */
    public static class MediaStoreAudio extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Answers every query with just the DATA column; only the Uri of item 42 gets a row,
            // so any other pick yields an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            if (uri.equals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 42))) {
                cursor.addRow(new Object[] {"/sdcard/Music/bells.mp3"});
            }
            return cursor;
        }

        /**
         * The remaining operations are never reached by the tone pick and give empty answers.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void customToneInSoundModeIsPickedAndSavedWithTheRow() {
        TestSupport.HostGeocoder.places.add(TestSupport.address("1 Main St", "Cafe", 10, 20));
        EnterPlaceActivity activity = Robolectric.setupActivity(EnterPlaceActivity.class);
        type(activity, R.id.etPlace, "Cafe");
        awaitAddress(activity, "1 Main St\n");

        // One click moves the ringer from vibrate to sound, the only mode in which customRing is
        // shown.
        activity.findViewById(R.id.ringerMode).performClick();
        activity.findViewById(R.id.customRing).performClick();
        // The tone is chosen through ACTION_PICK on external audio; the result is fed in by hand
        // below.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, picker.getData());
        // Registered under the media authority just before the result arrives, which is when the
        // screen queries it to turn the content Uri into a path.
        Robolectric.setupContentProvider(MediaStoreAudio.class, MediaStore.AUTHORITY);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/audio/media/42")));
        // The screen shows only the file name of the resolved path, while the row keeps the full
        // path.
        assertEquals("bells.mp3", text(activity, R.id.ringtone));
        activity.findViewById(R.id.done).performClick();

        // Ringer mode 2 is sound, kept together with the picked tone.
        assertRow(savedRow(), "Home", 10, 20, "1 Main St\n", 2, 50, "/sdcard/Music/bells.mp3", "Place");
    }

    /** The AdMob banner turns visible, and the banners leave the form and Done on a phone's screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void eachAddScreenShowsTheAdMobBannerWhenTheFacebookBannerFails() {
        Class<?>[] screens = {EnterPlaceActivity.class, EnterCoordinatesActivity.class, UseCurrentActivity.class};
        // Parallel to screens: banners[i] is the ad view id on screens[i].
        int[] banners = {R.id.am_banner_e_enter_place, R.id.am_banner_e_co_ordin, R.id.am_banner_e_current_loc};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.setupActivity((Class<Activity>) screens[i]);
            // Expected visible right after setup, once the other banner has failed, as the test's
            // name says.
            assertEquals(View.VISIBLE, activity.findViewById(banners[i]).getVisibility());
            View decor = activity.getWindow().getDecorView();
            // 720 by 1280 pixels is the 360 by 640 dp screen of the qualifiers at xhdpi's factor
            // of 2, so the layout is measured at the phone's real size.
            decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 720, 1280);
            View done = activity.findViewById(R.id.done);
            Rect shown = new Rect();
            // Done must be on screen and not clipped: its visible rectangle has to be as tall as
            // the view, so a banner pushing it partly off the bottom fails the second check.
            assertTrue(screens[i].getSimpleName(), done.getGlobalVisibleRect(shown) && shown.height() > 0);
            assertEquals(screens[i].getSimpleName(), done.getHeight(), shown.height());
        }
    }

    /** Every add and edit screen cycles mute, vibrate, sound and offers customRing only in sound. */
    @Test
    public void ringerModeCyclesTheIconAndShowsCustomRingOnlyInSoundMode() {
        // The edit screens read their row from POJO, so a row with ringer mode 1 is set first;
        // every screen then starts at vibrate.
        POJO.setSl(new SavedLocations(7, "Home", 10, 20, "a", 1, 50, "", "Place"));
        Class<?>[] screens = {EnterPlaceActivity.class, EnterCoordinatesActivity.class, UseCurrentActivity.class,
                EditPlacesActivity.class, EditCoordinateActivity.class, EditCLActivity.class};
        // Granted for the screens that read the current location during setup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Icons expected after each of three clicks: vibrate to sound, to mute, then back to
        // vibrate, one full cycle of the three modes.
        int[] icons = {R.drawable.ic_speaker, R.drawable.ic_mute, R.drawable.ic_phone_vibration};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.setupActivity((Class<Activity>) screen);
            ImageView indicator = activity.findViewById(R.id.ringIndi);
            assertEquals(screen.getSimpleName(), R.drawable.ic_phone_vibration, shadowOf(indicator.getDrawable()).getCreatedFromResId());
            for (int icon : icons) {
                activity.findViewById(R.id.ringerMode).performClick();
                assertEquals(screen.getSimpleName(), icon, shadowOf(indicator.getDrawable()).getCreatedFromResId());
                // customRing is visible only while the speaker icon shows and gone in the other
                // two modes.
                assertEquals(screen.getSimpleName(), icon == R.drawable.ic_speaker ? View.VISIBLE : View.GONE,
                        activity.findViewById(R.id.customRing).getVisibility());
            }
        }
    }
}
