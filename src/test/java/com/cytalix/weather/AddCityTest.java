/*
 * Drives the add-city screen the way a user would, through Launch's static helpers. Each test
 * launches Main, searches by typing into the screen's first text field and tapping the view
 * labelled "City name", then checks the result rows, the dialog and toast state, or the stored
 * rows read through MainTest's query.
 */
package com.cytalix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddCityTest {

    /**
     * Typing and tapping both settle. The screen returned is whatever is in front afterwards,
     * which may be a different activity from the one searched on.
     */
    static Activity search(String name) {
        Launch.act("type " + name);
        Launch.tap("City name");
        return Launch.front();
    }

    /**
     * getChildAt counts laid-out rows, not adapter positions, so pos must be a row that is on
     * screen. id picks the TextView inside that row.
     */
    static String row(Activity screen, int pos, int id) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        return ((TextView) list.getChildAt(pos).findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsMatchingCities() {
        Launch.launch();
        Activity screen = search("par");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.select_city).getVisibility());
        assertEquals(2, ((ListView) screen.findViewById(android.R.id.list)).getCount());
        assertEquals("Paris", row(screen, 0, R.id.city_name));
        assertEquals("Ile-de-France,", row(screen, 0, R.id.city_region));
        assertEquals("France", row(screen, 0, R.id.city_country));
        assertEquals("Parma", row(screen, 1, R.id.city_name));
        // getLatestDialog must not be null here, or the call throws. So the search must have
        // created a dialog, and it must be closed once the list is filled.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyNameSendsNothingAndNoMatchShowsError() {
        Launch.launch();
        search("");
        // An empty name creates neither a dialog nor a toast, so nothing is sent for it.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
        Activity screen = search("Atlantis");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_unknown),
                ShadowToast.getTextOfLatestToast());
        // With no match the list is hidden rather than left empty.
        assertEquals(View.GONE, screen.findViewById(android.R.id.list).getVisibility());
    }

    @Test
    public void addingChosenCityStoresItOnceAndShowsItsCard() {
        Launch.launch();
        search("new york");
        Launch.tap("New York");
        assertTrue(Launch.front() instanceof Main);
        assertEquals("New York, ", MainTest.card(R.id.city_name));
        assertEquals("37℉", MainTest.card(R.id.current_temp));
        assertTrue(MainTest.text(R.id.last_fetched).startsWith("Last updated "));
        assertEquals("℉", MainTest.query("SELECT unit FROM weatherInfo"));
        // Counts forecast rows whose date has no hyphen, that is rows holding day names such as
        // "Mon" rather than dates. All four fetched rows must have been converted.
        assertEquals("4", MainTest.query("SELECT count(*) FROM forcastInfo WHERE date NOT LIKE ?", "%-%"));
        // Choosing New York again, with a failed search in between, must leave one city and its
        // four forecast rows, not a second copy.
        Launch.tap("Add");
        search("new york");
        search("Atlantis");
        Launch.tap("New York");
        assertEquals("1", MainTest.query("SELECT count(*) FROM weatherInfo"));
        assertEquals("4", MainTest.query("SELECT count(*) FROM forcastInfo"));
        // With one city the page counter is hidden. MainTest sees "1 / 2" with two cities.
        assertEquals(View.GONE, Launch.front().findViewById(R.id.counter).getVisibility());
    }
}
