/*
 * Checks the main screen's cards, refresh, delete, details link and unit toggle. Each test seeds
 * the weatherInfo and forcastInfo tables through WeatherDb and sets the stored fetch time through
 * Utility. It then drives the app with Launch and reads back both the card in front and the
 * tables. The fetch age set before launch decides whether the app fetches on start, so seeding
 * must happen before Launch.launch. query, text and card are also used by AddCityTest.
 */
package com.cytalix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Milliseconds in an hour: 60 * 60 * 1000 = 3,600,000, well inside int range.
     */
    static final long HOUR = 60 * 60 * 1000;
    final Context context = RuntimeEnvironment.getApplication();

    /** Saves a city with stale weather and four forecast rows; the stand-in knows Paris and Oslo by lat,lon. */
    void saveCity(String name, String lat, String lon, String unit) {
        // Opens the app's own helper, which creates the tables if needed, so the rows exist before
        // any activity starts.
        SQLiteDatabase db = new WeatherDb(context).getWritableDatabase();
        ContentValues city = new ContentValues();
        city.put("areaName", name);
        city.put("region", "Region");
        city.put("country", "Country");
        city.put("latitude", lat);
        city.put("longitude", lon);
        city.put("weatherUrl", "http://example.com/" + name);
        // Both temperatures are stored. The card shows the column matching unit, so ℉ gives 86 and
        // ℃ gives 30, as unitToggleSwitchesOnlyThatCity checks.
        city.put("temp_C", "30");
        city.put("temp_F", "86");
        city.put("weatherCode", "113");
        city.put("weatherDesc", "Hot");
        city.put("humidity", "60");
        city.put("unit", unit);
        // The returned row id links the forecast rows through city_id. Deleting and refreshing a
        // city go by this link.
        long id = db.insert("weatherInfo", null, city);
        for (String day : new String[] {"Mon", "Tue", "Wed", "Thu"}) {
            ContentValues forecast = new ContentValues();
            forecast.put("city_id", id);
            // Stored as day names, the form the app keeps after converting a fetched date.
            forecast.put("date", day);
            forecast.put("tempMaxC", "31");
            forecast.put("tempMaxF", "88");
            forecast.put("tempMinC", "21");
            forecast.put("tempMinF", "70");
            forecast.put("weatherCode", "113");
            forecast.put("weatherDesc", "Hot");
            db.insert("forcastInfo", null, forecast);
        }
        db.close();
    }

    void fetchedAgo(long millis) {
        // fetch_time is the last fetch in epoch milliseconds, so this backdates it by millis. One
        // hour ago doesn't trigger a fetch on launch, three hours ago does.
        Utility.storeValue(context, "fetch_time", System.currentTimeMillis() - millis);
        // The card shows this label as stored until a fetch rewrites it, which is why
        // startShowsSavedCities sees "Last updated before".
        Utility.storeValue(context, "duration_time", "Last updated before");
    }

    long fetchTime() {
        // 0 is the default when no fetch has ever been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("fetch_time", 0);
    }

    /**
     * A fresh helper per call sees what the app has committed. stringForQuery returns the first
     * column of the first row and throws when there is no row, so aggregate queries are used.
     */
    static String query(String sql, String... args) {
        SQLiteDatabase db = new WeatherDb(RuntimeEnvironment.getApplication()).getReadableDatabase();
        String value = DatabaseUtils.stringForQuery(db, sql, args);
        db.close();
        return value;
    }

    static String text(int id) {
        return ((TextView) Launch.front().findViewById(id)).getText().toString();
    }

    /** The text of view id on the card in front. */
    static String card(int id) {
        // The pager keeps neighbouring cards as children too. The card in front is the first child
        // with a visible rect, and the result is null when none is on screen.
        ViewGroup pager = (ViewGroup) Launch.front().findViewById(R.id.layout_card);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getGlobalVisibleRect(new Rect())) {
                return ((TextView) pager.getChildAt(i).findViewById(id)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void startShowsSavedCities() {
        saveCity("Paris", "48.867", "2.333", Const.SYMBOL_F);
        saveCity("Oslo", "59.917", "10.75", Const.SYMBOL_C);
        // Only an hour old, so launch doesn't fetch and the seeded values show.
        fetchedAgo(HOUR);
        assertTrue(Launch.launch() instanceof Main);
        assertEquals("Paris, ", card(R.id.city_name));
        assertEquals("Region, Country", card(R.id.region_name));
        assertEquals("86℉", card(R.id.current_temp));
        assertEquals("Hot", card(R.id.current_condition));
        assertEquals("Humidity  60 %", card(R.id.current_humidity));
        assertEquals("Mon", card(R.id.forecast_day));
        assertEquals("88°", card(R.id.forecast_hi));
        assertEquals("70°", card(R.id.forecast_low));
        // Position over count of the two saved cities.
        assertEquals("1 / 2", text(R.id.counter));
        assertEquals("Last updated before", text(R.id.last_fetched));
    }

    @Test
    public void startWithNoCityOpensAddCity() {
        assertTrue(Launch.launch() instanceof AddCity);
    }

    @Test
    public void refreshFetchesEveryCityAgain() {
        saveCity("Paris", "48.867", "2.333", Const.SYMBOL_F);
        saveCity("Oslo", "59.917", "10.75", Const.SYMBOL_C);
        fetchedAgo(HOUR);
        Launch.launch();
        assertEquals("30", query("SELECT temp_C FROM weatherInfo WHERE areaName = ?", "Paris"));
        Launch.tap("Refresh");
        // The refresh replaced the seeded values with the served ones, for both cities.
        assertEquals("12", query("SELECT temp_C FROM weatherInfo WHERE areaName = ?", "Paris"));
        assertEquals("-4", query("SELECT temp_C FROM weatherInfo WHERE areaName = ?", "Oslo"));
        // Oslo was saved in ℃ and keeps its unit across the refresh.
        assertEquals("℃", query("SELECT unit FROM weatherInfo WHERE areaName = ?", "Oslo"));
        // Eight is four per city, so a refresh replaces forecast rows rather than adding to them.
        assertEquals("8", query("SELECT count(*) FROM forcastInfo"));
        // Paris stays in ℉. The served 12 ℃ gives 12 * 9 / 5 + 32 = 53.6, which rounds to 54.
        assertEquals("54℉", card(R.id.current_temp));
        assertTrue(text(R.id.last_fetched).startsWith("Last updated "));
        assertTrue(fetchTime() > System.currentTimeMillis() - HOUR);
        // A rotation while the fetch still runs: the old screen's task writes, then its database is closed.
        Activity rotated = Launch.front();
        List<Runnable> running = new ArrayList<>();
        // From here tasks are queued instead of run, so the fetch can be held across the rotation.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        Launch.tap("Refresh");
        Launch.act("recreate");
        // Runs the held fetch only after the old screen is gone. The count of eight must still
        // hold, and that screen's mDB must be closed or never opened.
        running.get(0).run();
        Launch.settle();
        assertEquals("8", query("SELECT count(*) FROM forcastInfo"));
        SQLiteDatabase db = ReflectionHelpers.getField(rotated, "mDB");
        assertTrue(db == null || !db.isOpen());
    }

    @Test
    public void startRefreshesOnlyAfterTwoHours() {
        saveCity("Paris", "48.867", "2.333", Const.SYMBOL_F);
        fetchedAgo(3 * HOUR);
        Launch.launch();
        // Three hours old, so launch fetches on its own.
        assertEquals("12", query("SELECT temp_C FROM weatherInfo"));
        assertEquals("4", query("SELECT count(*) FROM forcastInfo"));
    }

    @Test
    public void failedFetchShowsErrorAndKeepsRows() {
        // Coordinates that aren't numbers make the fetch fail. With no fetch time stored, launch
        // tries at once.
        saveCity("Nowhere", "x", "y", Const.SYMBOL_F);
        Launch.launch();
        assertEquals(context.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast());
        assertEquals("30", query("SELECT temp_C FROM weatherInfo"));
        // A failed fetch stores no time, so fetch_time stays at the default 0.
        assertEquals(0, fetchTime());
    }

    @Test
    public void deleteAsksFirstAndRemovesCityWithItsForecasts() {
        saveCity("Paris", "48.867", "2.333", Const.SYMBOL_F);
        fetchedAgo(HOUR);
        Launch.launch();
        // Adds Oslo through the add screen, so there are two cities and Oslo's card is in front
        // for Delete.
        Launch.tap("Add");
        AddCityTest.search("oslo");
        Launch.tap("Oslo");
        Launch.tap("Delete");
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oslo", shadowOf(asked).getTitle().toString());
        assertEquals(context.getString(R.string.confirm_delete_city), shadowOf(asked).getMessage().toString());
        Launch.tap("Cancel");
        // Cancel leaves both cities.
        assertEquals("2", query("SELECT count(*) FROM weatherInfo"));
        Launch.tap("Delete");
        Launch.act("recreate");
        // After the rotation the recreated screen must show the question again as a new dialog,
        // not keep the old one.
        assertNotSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Launch.tap("OK");
        assertEquals("Paris", query("SELECT group_concat(areaName) FROM weatherInfo"));
        // Oslo's forecast rows are deleted with it, leaving only Paris's four.
        assertEquals("4", query("SELECT count(*) FROM forcastInfo"));
        assertEquals("Paris, ", card(R.id.city_name));
        Launch.tap("Delete");
        Launch.tap("OK");
        // Deleting the last city sends the app to the add screen.
        assertTrue(Launch.front() instanceof AddCity);
    }

    @Test
    public void detailsOpensTheCityWeatherPage() {
        saveCity("Paris", "48.867", "2.333", Const.SYMBOL_F);
        fetchedAgo(HOUR);
        Launch.launch().findViewById(R.id.details).performClick();
        // Read straight after the click, before any settle could take it. The details button
        // starts an implicit ACTION_VIEW on the stored weatherUrl.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/Paris", view.getDataString());
    }

    @Test
    public void unitToggleSwitchesOnlyThatCity() {
        saveCity("Paris", "48.867", "2.333", Const.SYMBOL_F);
        saveCity("Oslo", "59.917", "10.75", Const.SYMBOL_F);
        fetchedAgo(HOUR);
        Launch.launch();
        // Brings Oslo, the second card, to the front.
        Launch.act("swipe");
        Launch.tap("℃");
        assertEquals("℃", query("SELECT unit FROM weatherInfo WHERE areaName = ?", "Oslo"));
        assertEquals("℉", query("SELECT unit FROM weatherInfo WHERE areaName = ?", "Paris"));
        assertEquals("Oslo, ", card(R.id.city_name));
        // The card now reads the C columns, 30 and 31/21, in place of 86 and 88/70, while Paris's
        // row keeps ℉.
        assertEquals("30℃", card(R.id.current_temp));
        assertEquals("31°", card(R.id.forecast_hi));
        assertEquals("21°", card(R.id.forecast_low));
        Launch.tap("℉");
        assertEquals("86℉", card(R.id.current_temp));
        assertEquals("88°", card(R.id.forecast_hi));
    }
}
