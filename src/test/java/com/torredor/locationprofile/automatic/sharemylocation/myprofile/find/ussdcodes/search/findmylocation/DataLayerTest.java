/*
 * Checks the stored-location path end to end through LocationViewModel: ordering, id assignment,
 * replacing by id, delete and null columns. Writes finish off the calling thread, so each check
 * waits through TestSupport.await on the LiveData until the list has the expected size or content
 * instead of reading right after the call. TestSupport.reset runs after every test so rows do not
 * carry into the next one.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.db.SavedLocations;
import com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.viewModel.LocationViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own view model.
     */
    private final LocationViewModel viewModel = new LocationViewModel(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private List<SavedLocations> rows(int count) {
        // Waits on the count alone, taking a list of that size as the finished state.
        return TestSupport.await(viewModel.getAllLocations(), list -> list.size() == count);
    }

    @Test
    public void savedRowsComeBackNewestFirstWithNewIds() {
        viewModel.insert(new SavedLocations("Home", 1.5, 2.5, "1 Main St\n", 0, 120, "", "Place"));
        viewModel.insert(new SavedLocations("Work", 3.5, 4.5, "2 High St\n", 2, 80, "/music/a.mp3", "LatLng"));

        List<SavedLocations> rows = rows(2);
        assertEquals("Work", rows.get(0).getName());
        assertEquals("Home", rows.get(1).getName());
        // Work, inserted second, comes first and has the larger id; even the first id is above 0,
        // since 0 means a new row.
        assertTrue(rows.get(0).getId() > rows.get(1).getId());
        assertTrue(rows.get(1).getId() > 0);
        SavedLocations work = rows.get(0);
        assertEquals(3.5, work.getLatitude(), 0);
        assertEquals(4.5, work.getLongitude(), 0);
        assertEquals("2 High St\n", work.getAddress());
        assertEquals(2, work.getRinger_mode());
        assertEquals(Integer.valueOf(80), work.getRadius());
        assertEquals("/music/a.mp3", work.getRingtone());
        assertEquals("LatLng", work.getSavedState());
    }

    @Test
    public void savingWithAnIdReplacesThatRowAndDeleteRemovesOnlyItsRow() {
        viewModel.insert(new SavedLocations("Home", 1, 2, "a", 0, 50, "", "Place"));
        viewModel.insert(new SavedLocations("Work", 3, 4, "b", 1, 60, "", "Place"));
        List<SavedLocations> rows = rows(2);
        // Index 1 is Home because the list is newest first.
        int homeId = rows.get(1).getId();
        int workId = rows.get(0).getId();

        // Same id with new content: the row is replaced rather than a third being added, and
        // savedState changes too.
        viewModel.insert(new SavedLocations(homeId, "Gym", 5, 6, "c", 2, 70, "", "cl"));
        // Waiting on a size of 2 alone would pass before the replace lands, so the wait also
        // checks for the new name.
        rows = TestSupport.await(viewModel.getAllLocations(), list -> list.size() == 2 && list.get(1).getName().equals("Gym"));
        assertEquals(homeId, rows.get(1).getId());
        assertEquals("cl", rows.get(1).getSavedState());

        // Deletes by id only; Home, now named Gym, must remain.
        viewModel.delete(workId);
        rows = rows(1);
        assertEquals(homeId, rows.get(0).getId());
    }

    @Test
    public void aNullRadiusReadsBackAsNull() {
        // Every nullable column gets null: radius is an Integer and the strings are TEXT without
        // NOT NULL.
        viewModel.insert(new SavedLocations("Home", 1, 2, null, 0, null, null, null));

        SavedLocations row = rows(1).get(0);
        assertNull(row.getRadius());
        assertNull(row.getAddress());
        assertNull(row.getSavedState());
    }
}
