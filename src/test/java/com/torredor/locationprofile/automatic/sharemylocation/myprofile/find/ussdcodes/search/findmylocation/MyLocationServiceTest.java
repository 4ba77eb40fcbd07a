/*
 * Tests that MyLocationService changes the ringer mode, and on a sound row the default ringtone,
 * while simulated GPS fixes are inside a saved place's radius, and that it restores the previous
 * values outside. Each fix lies a chosen number of metres due north of LAT, LNG, converted to
 * degrees with PER_METRE. setUp grants fine location, and tearDown resets the database and POJO.
 * The service is created and started as Android would start it, then the test waits until the view
 * model in POJO holds the expected rows before any fix is sent.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.POJO;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.db.SavedLocations;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.viewModel.LocationViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyLocationServiceTest {

    private static final double LAT = 51.5007;
    private static final double LNG = -0.1246;
    /** Degrees of latitude per metre. */
    private static final double PER_METRE = 1 / 111195.0;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Counts fixes, so each fix is stamped another minute later: the third fix is 180 seconds
     * after the starting clock.
     */
    private long fixes;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /** A GPS fix this many metres north of the place, a minute after the last (the service asks for 10 s). */
    private void fixAt(double metresNorth) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // For example, 100 metres north adds 100 / 111195, about 0.000899 degrees, to LAT.
        location.setLatitude(LAT + metresNorth * PER_METRE);
        location.setLongitude(LNG);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + ++fixes * 60_000_000_000L);
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();  // the listener is called through the main looper
    }

    /** Starts the service the way Android does and waits until it holds the saved rows. */
    private void startService(Intent intent, int rows) {
        Robolectric.buildService(MyLocationService.class, intent).create().startCommand(0, 1);
        // POJO must already hold a view model, set here by the entry screen or by the test itself.
        TestSupport.await(POJO.getLocationViewModel().getAllLocations(), list -> list.size() == rows);
    }

    @Test
    @Config(shadows = TestSupport.HostGeocoder.class)
    public void aPlaceSavedOnItsScreenSwitchesTheRingerInsideItsRadiusAndBackOutside() {
        // Normal mode before entering is what must come back after leaving.
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        TestSupport.HostGeocoder.places.add(TestSupport.address("Westminster, London", "Big Ben", LAT, LNG));
        EnterPlaceActivity activity = Robolectric.setupActivity(EnterPlaceActivity.class);
        ((EditText) activity.findViewById(R.id.etPlace)).setText("Big Ben");
        TextView address = activity.findViewById(R.id.address);
        // The name lookup finishes later; the address field fills once "Big Ben" is found.
        TestSupport.await(() -> !address.getText().toString().isEmpty());
        ((EditText) activity.findViewById(R.id.et_radius)).setText("120m");
        activity.findViewById(R.id.done).performClick();  // saved in vibrate mode, the screen's default

        // Done started the service; that same intent is used to create it.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MyLocationService.class.getName(), intent.getComponent().getClassName());
        startService(intent, 1);

        // 100 metres is inside the 120 metre radius, and 150 metres is outside it.
        fixAt(100);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
        fixAt(150);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
    }

    @Test
    public void aSoundRowsToneIsTheDefaultRingtoneInsideAndThePreviousOneComesBackOutside() throws Exception {
        // A small file on disk, whose path the row stores as its tone.
        File tone = new File(app.getFilesDir(), "bells.mp3");
        try (FileOutputStream out = new FileOutputStream(tone)) {
            out.write(new byte[] {'I', 'D', '3', 4, 0});
        }
        Uri previous = Uri.parse("content://media/internal/audio/media/7");
        // The current ringtone, which must be the one restored after leaving.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, previous.toString());
        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        LocationViewModel viewModel = new LocationViewModel(app);
        viewModel.insert(new SavedLocations("Gym", LAT, LNG, "Westminster\n", AudioManager.RINGER_MODE_NORMAL, 120, tone.getAbsolutePath(), "Place"));
        POJO.setLocationViewModel(viewModel);
        // Seeds the "locations" preferences with the mode set just above, vibrate, and the row's
        // mode, normal.
        app.getSharedPreferences("locations", Context.MODE_PRIVATE).edit()
                .putInt("before_ringer", am.getRingerMode()).putInt("ringer", AudioManager.RINGER_MODE_NORMAL).apply();
        startService(new Intent(app, MyLocationService.class), 1);

        // A second fix inside must not take the tone for the one to restore.
        fixAt(10);
        fixAt(20);
        // Both fixes, at 10 and 20 metres, are inside the 120 metre radius.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
        assertEquals(Uri.fromFile(tone), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(previous, POJO.getDefaultRingtoneUri());
        assertTrue(POJO.isRingtoneChanged());

        // 500 metres is outside the radius, so the vibrate mode and the previous ringtone come
        // back.
        fixAt(500);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
        assertEquals(previous, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertFalse(POJO.isRingtoneChanged());
    }
}
