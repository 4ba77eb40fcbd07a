/*
 * Robolectric tests of the home screen (StartUpActivity), its list of saved locations and the
 * screens that its buttons and rows open. A test inserts rows through the test's own view model or
 * the screen's own view model. It then waits with TestSupport.await until LiveData shows them, and
 * lays out the RecyclerView so it can read the row views. The Room database and the static fields
 * in POJO live for the whole process, so tearDown resets them after every test. An editor screen
 * reads its row from POJO.setSl, so edit sets that before it creates the screen.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * A second view model over the same application and database: rows inserted here show up on
     * the home screen, and edits made on the editor screens can be read back here.
     */
    private final LocationViewModel db = new LocationViewModel(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() throws Exception {
        // Without this, rows and POJO values left by one test would show up in the next one.
        TestSupport.reset();
    }

    private static SavedLocations loc(String name, double lat, double lng, int ringer, int radius, String tone, String state) {
        // The address comes from the name, so "Home" gives "Home St", which the tests then expect
        // on screen.
        return new SavedLocations(name, lat, lng, name + " St", ringer, radius, tone, state);
    }

    /** Waits on the screen's own LiveData, which also feeds its adapter. */
    private static List<SavedLocations> rows(StartUpActivity home, Predicate<List<SavedLocations>> condition) {
        // Returns the list once the condition holds; if it does not hold within ten seconds, the
        // test fails.
        return TestSupport.await(home.locationViewModel.getAllLocations(), condition);
    }

    private static View row(StartUpActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.locations);
        // RecyclerView only creates view holders for positions that measuring and layout place
        // inside this 480 by 1600 pixel area; any other position gives null, and reading itemView
        // then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(View view, int id) {
        // The shadow records which drawable resource the image was built from, so the result can
        // be compared with R.drawable constants.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static StartUpActivity homeWith(SavedLocations... saved) {
        StartUpActivity home = Robolectric.setupActivity(StartUpActivity.class);
        for (SavedLocations s : saved) {
            // Inserts finish on a background thread, hence the wait below for saved.length rows;
            // with no arguments it waits for the first value, an empty list.
            home.locationViewModel.insert(s);
        }
        rows(home, l -> l.size() == saved.length);
        // Later getNextStartedActivity calls then see only what a click started.
        shadowOf(home).clearNextStartedActivities(); // the permission request
        return home;
    }

    @Test
    public void homeListShowsSavedRowsNewestFirstAndNewOnes() {
        db.insert(loc("Home", 1, 2, 0, 50, "", "Place"));
        db.insert(loc("Work", 3, 4, 1, 60, "", "LatLng"));
        // Waiting here means the screen starts with both rows already stored.
        TestSupport.await(db.getAllLocations(), l -> l.size() == 2);
        StartUpActivity home = Robolectric.setupActivity(StartUpActivity.class);
        rows(home, l -> l.size() == 2);
        // The list is newest first: Work was inserted after Home, so it is at position 0.
        assertEquals("Work", text(row(home, 0), R.id.locName));
        assertEquals("Work St", text(row(home, 0), R.id.address));
        assertEquals("Home", text(row(home, 1), R.id.locName));
        // A row added after the screen is up goes to the top, which shows the screen observes the
        // data live.
        home.locationViewModel.insert(loc("Gym", 5, 6, 2, 70, "", "cl"));
        rows(home, l -> l.size() == 3);
        assertEquals("Gym", text(row(home, 0), R.id.locName));
    }

    @Test
    public void homeStartsTheServiceWhenNotRunningOpensItsEntriesAndAsksLocationPermission() {
        Application app = RuntimeEnvironment.getApplication();
        StartUpActivity home = homeWith();
        // No service is reported running yet, so building the screen started MyLocationService;
        // this call also takes that intent off the queue.
        assertEquals(MyLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The screen publishes its own view model through POJO.
        assertEquals(home.locationViewModel, POJO.getLocationViewModel());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MyLocationService.class);
        // From now on the ActivityManager reports MyLocationService as running, so the second
        // screen below must not start it again.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        homeWith();
        assertNull(shadowOf(app).getNextStartedService());

        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The two arrays line up by index: each button's click must open the screen at the same
        // index.
        int[] entries = {R.id.enter_place, R.id.enter_coordinates, R.id.use_current};
        Class<?>[] screens = {EnterPlaceActivity.class, EnterCoordinatesActivity.class, UseCurrentActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void deleteRemovesTheRow() {
        StartUpActivity home = homeWith(loc("Home", 1, 2, 0, 50, "", "Place"), loc("Work", 3, 4, 0, 50, "", "Place"));
        // Position 0 is Work, the newest row, so deleting it leaves only Home.
        row(home, 0).findViewById(R.id.locDel).performClick();
        List<SavedLocations> left = rows(home, l -> l.size() == 1);
        assertEquals("Home", left.get(0).getName());
        assertEquals("Home", text(row(home, 0), R.id.locName));
    }

    @Test
    public void ringerIconCyclesMuteVibrateSoundAndSavesTheMode() {
        StartUpActivity home = homeWith(loc("Home", 1, 2, 0, 50, "", "Place"));
        // A condition that is always true just reads the current list; the id is kept to show that
        // later clicks update this same row and do not add new ones.
        int id = rows(home, l -> true).get(0).getId();
        assertEquals(R.drawable.ic_mute, icon(row(home, 0), R.id.locRing));
        int[] icons = {R.drawable.ic_phone_vibration, R.drawable.ic_speaker, R.drawable.ic_mute};
        for (int i = 0; i < 3; i++) {
            // Starting from mode 0, mute, each tap moves to the next mode: i = 0 gives mode 1
            // (vibrate icon), i = 1 gives mode 2 (speaker), and i = 2 wraps back to 0 (mute).
            int mode = (i + 1) % 3;
            // The row is fetched again on every pass so each check reads the view as bound after
            // the last change.
            row(home, 0).findViewById(R.id.locRing).performClick();
            List<SavedLocations> saved = rows(home, l -> l.get(0).getRinger_mode() == mode);
            assertEquals(1, saved.size());
            assertEquals(id, saved.get(0).getId());
            assertEquals(icons[i], icon(row(home, 0), R.id.locRing));
        }
    }

    @Test
    public void firstTapShowsActionsSecondOpensDetailsShowingTheRow() {
        // Ringer mode 2 appears as the speaker icon in the details screen, and the tone appears
        // only by its file name, "tone.mp3".
        StartUpActivity home = homeWith(loc("Home", 1.5, 2.5, 2, 120, "/music/tone.mp3", "Place"));
        View item = row(home, 0);
        assertEquals(View.GONE, item.findViewById(R.id.actionHolder).getVisibility());
        // The first tap only reveals the hidden action bar; no activity is started yet.
        item.performClick();
        assertEquals(View.VISIBLE, item.findViewById(R.id.actionHolder).getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());
        item.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LocationDetailsActivity.class.getName(), next.getComponent().getClassName());

        // The details screen is built from the intent that the second tap produced.
        Activity details = Robolectric.buildActivity(LocationDetailsActivity.class, next).setup().get();
        View root = details.getWindow().getDecorView();
        assertEquals("Home", text(root, R.id.detail_name));
        assertEquals("Home St", text(root, R.id.detail_address));
        assertEquals("1.5, 2.5", text(root, R.id.detail_coordinates));
        assertEquals("120m", text(root, R.id.detail_radius));
        assertEquals("tone.mp3", text(root, R.id.detail_tone));
        assertEquals(R.drawable.ic_speaker, icon(root, R.id.detail_ringer));
    }

    @Test
    public void editOpensTheEditorBySavedStateOnlyWithANetwork() {
        // Shown newest first, the rows are C ("cl") at 0, B ("LatLng") at 1 and A ("Place") at 2,
        // which fixes the order of the editors below.
        StartUpActivity home = homeWith(loc("A", 1, 2, 0, 50, "", "Place"),
                loc("B", 3, 4, 0, 50, "", "LatLng"), loc("C", 5, 6, 0, 50, "", "cl"));
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network counts as internet access, so the edit button opens an editor.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Class<?>[] editors = {EditCLActivity.class, EditCoordinateActivity.class, EditPlacesActivity.class};
        for (int i = 0; i < 3; i++) {
            row(home, i).findViewById(R.id.locEdit).performClick();
            assertEquals(editors[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // With no active network the tap must start nothing and show the toast instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(home, 0).findViewById(R.id.locEdit).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Not Connected to Internet, try again after some time", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the editor on the row, checks the form, changes it, taps Done, waits for the row under its id. */
    private SavedLocations edit(Class<? extends Activity> editor, SavedLocations row, String address, String radius,
                                Consumer<Activity> change, Predicate<SavedLocations> saved) {
        // Set before the screen is created, because that is where the editor reads its row.
        POJO.setSl(row);
        Activity screen = Robolectric.setupActivity(editor);
        assertEquals(address, text(screen.getWindow().getDecorView(), R.id.address));
        assertEquals(radius, text(screen.getWindow().getDecorView(), R.id.et_radius));
        change.accept(screen);
        screen.findViewById(R.id.done).performClick();
        // Done finishes the screen only when the save goes through.
        assertTrue(screen.isFinishing());
        // Waits until the row with this id matches the saved condition. The count of 3 then shows
        // the row was updated in place, not inserted again.
        List<SavedLocations> rows = TestSupport.await(db.getAllLocations(),
                l -> l.stream().anyMatch(r -> r.getId() == row.getId() && saved.test(r)));
        assertEquals(3, rows.size());
        return rows.stream().filter(r -> r.getId() == row.getId()).findFirst().get();
    }

    private static void type(Activity screen, int id, String value, String address) {
        ((TextView) screen.findViewById(id)).setText(value);
        // Changing a field starts an address lookup that finishes later, so this waits until the
        // address field shows the expected text.
        TestSupport.await(() -> ((TextView) screen.findViewById(R.id.address)).getText().toString().equals(address));
    }

    @Test
    @Config(shadows = TestSupport.HostGeocoder.class)
    public void editorsFillTheFormFromTheRowAndSaveBackUnderTheSameId() {
        // At this point HostGeocoder has no places, so nothing is found near 70, 80.
        POJO.setSl(loc("Far", 70, 80, 1, 50, "", "LatLng")); // no address there: nothing saved, no toast
        Activity nowhere = Robolectric.setupActivity(EditCoordinateActivity.class);
        nowhere.findViewById(R.id.done).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(nowhere.isFinishing());

        // Reverse lookups match within 0.001 degrees of a place, and name lookups match a place's
        // feature name.
        TestSupport.HostGeocoder.places.addAll(Arrays.asList(
                TestSupport.address("10 Home Rd", "Home spot", 10, 20), TestSupport.address("5 Park Ave", "Park", 11, 21),
                TestSupport.address("30 Gym Rd", "Gym spot", 30, 40), TestSupport.address("31 Hill Rd", "Hill", 31, 40),
                TestSupport.address("50 Work Rd", "Work spot", 50, 60)));
        db.insert(loc("Home", 10, 20, 1, 80, "", "Place"));
        db.insert(loc("Gym", 30, 40, 2, 60, "/music/a.mp3", "LatLng"));
        db.insert(loc("Work", 50, 60, 0, 70, "", "cl"));
        // Newest first: index 0 is Work ("cl"), 1 is Gym ("LatLng") and 2 is Home ("Place").
        List<SavedLocations> rows = TestSupport.await(db.getAllLocations(), l -> l.size() == 3);

        // The form shows the address line followed by a newline. Typing "Park" finds the feature
        // "Park" at 11, 21, so the saved latitude becomes 11 while name, radius, ringer and state
        // stay the same.
        SavedLocations place = edit(EditPlacesActivity.class, rows.get(2), "10 Home Rd\n", "80m", s -> {
            // The row named "Home" is shown by checking the home chip.
            assertEquals(R.id.home_chip, ((RadioGroup) s.findViewById(R.id.chipGroup)).getCheckedRadioButtonId());
            type(s, R.id.etPlace, "Park", "5 Park Ave\n");
        }, r -> r.getLatitude() == 11);
        assertEquals("Home", place.getName());
        assertEquals("5 Park Ave\n", place.getAddress());
        assertEquals(Integer.valueOf(80), place.getRadius());
        assertEquals(1, place.getRinger_mode());
        assertEquals("Place", place.getSavedState());

        // Changing the latitude to 31.0 at longitude 40 reverse-geocodes to "31 Hill Rd"; the tone
        // path is kept even though only "a.mp3" is shown.
        SavedLocations latLng = edit(EditCoordinateActivity.class, rows.get(1), "30 Gym Rd\n", "60m", s -> {
            assertEquals("Gym", ((TextView) s.findViewById(R.id.otherTag)).getText().toString());
            assertEquals("a.mp3", ((TextView) s.findViewById(R.id.ringtone)).getText().toString());
            type(s, R.id.etLat, "31.0", "31 Hill Rd\n");
        }, r -> r.getLatitude() == 31);
        assertEquals("Gym", latLng.getName());
        assertEquals("31 Hill Rd\n", latLng.getAddress());
        assertEquals(Integer.valueOf(60), latLng.getRadius());
        assertEquals("/music/a.mp3", latLng.getRingtone());
        assertEquals("LatLng", latLng.getSavedState());

        SavedLocations cl = edit(EditCLActivity.class, rows.get(0), "50 Work Rd\n", "70m", s -> {
            // One tap moves ringer mode 0 to 1, and the radius "90m" is saved as 90.
            s.findViewById(R.id.ringerMode).performClick();
            ((TextView) s.findViewById(R.id.et_radius)).setText("90m");
        }, r -> r.getRadius() == 90);
        assertEquals("Work", cl.getName());
        assertEquals("50 Work Rd\n", cl.getAddress());
        assertEquals(1, cl.getRinger_mode());
        assertEquals("cl", cl.getSavedState());
    }
}
