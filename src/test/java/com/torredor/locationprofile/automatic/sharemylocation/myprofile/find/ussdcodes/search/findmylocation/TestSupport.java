/*
 * Helpers shared by the tests. One waits by polling: it idles the main looper, checks a condition
 * every 20 ms and fails after ten seconds. Another waits on a LiveData by observing it for the
 * length of the wait. reset, called from each tearDown, empties and drops the Room database and
 * clears every static field in POJO and HostGeocoder. HostGeocoder.places is a static list that
 * tests fill before a geocoder shadow answers from it.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.POJO;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.db.LocationRoomDataBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** Waits for the app's background work, and clears the process-wide state between tests. */
final class TestSupport {

    private TestSupport() {
    }

    /** AsyncTask and Room's LiveData run on background threads: idle the main looper until done. */
    static void await(BooleanSupplier condition) {
        await(condition, () -> "timed out");
    }

    private static void await(BooleanSupplier condition, Supplier<String> message) {
        // Deadline of ten seconds; once it passes, the test fails with the message.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Results posted to the main thread, such as LiveData values, are delivered here
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Pauses 20 ms to give background threads time before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being ignored.
                throw new AssertionError(e);
            }
        }
        fail(message.get());
    }

    /** The latest value of the LiveData once it satisfies the condition. */
    static <T> T await(LiveData<T> data, Predicate<T> condition) {
        AtomicReference<T> latest = new AtomicReference<>();
        // observeForever needs no lifecycle owner, and it makes the LiveData active so its query
        // runs.
        Observer<T> observer = latest::set;
        data.observeForever(observer);
        try {
            // A null value means nothing has arrived yet, so even a condition on an empty list
            // waits for the first real value.
            await(() -> latest.get() != null && condition.test(latest.get()), () -> "timed out at " + latest.get());
            return latest.get();
        } finally {
            // Removed in finally, so a failed wait does not leave an observer behind for later
            // tests.
            data.removeObserver(observer);
        }
    }

    static Address address(String line, String feature, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setFeatureName(feature);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /** The database instance, with its rows, and POJO outlive a test in the same class loader. */
    static void reset() throws Exception {
        // Room does not allow clearAllTables on the main thread, so it runs on a new thread that
        // is joined before going on.
        Thread clear = new Thread(() -> LocationRoomDataBase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables());
        clear.start();
        clear.join();
        LocationRoomDataBase.destroyInstance();
        // Setting the static INSTANCE to null makes the next getDatabase build a new database.
        Field instance = LocationRoomDataBase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        POJO.setLocationViewModel(null);
        POJO.setSl(null);
        POJO.setAdd(null);
        POJO.setDefaultRingtoneUri(null);
        POJO.setRingtoneChanged(false);
        HostGeocoder.places.clear();
    }

    /**
     * The host's geocoding backend: answers names and coordinates from the places a test gives.
     * Robolectric's own shadow does not answer getFromLocationName.
     */
    @Implements(Geocoder.class)
    public static class HostGeocoder {

        static final List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Address place : places) {
                // Matches ignore case and stop adding once maxResults places are found; an unknown
                // name gives an empty list.
                if (place.getFeatureName().equalsIgnoreCase(locationName) && found.size() < maxResults) {
                    found.add(place);
                }
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Address place : places) {
                // Both coordinates must be within 0.001 degrees: 31.0, 40 matches Hill at 31, 40
                // but not Gym at 30, 40.
                if (Math.abs(place.getLatitude() - latitude) < 0.001 && Math.abs(place.getLongitude() - longitude) < 0.001
                        && found.size() < maxResults) {
                    found.add(place);
                }
            }
            return found;
        }
    }
}
