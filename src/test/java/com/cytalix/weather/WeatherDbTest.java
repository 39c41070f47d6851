/*
 * Checks WeatherDb's upgrade path. A version-10 weather.db with an old table and one row is
 * written first, and opening it through WeatherDb must leave both tables with their current
 * columns and no old row.
 */
package com.cytalix.weather;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherDbTest {

    @Test
    public void upgradeFromBelowElevenMakesTablesAnew() {
        Context context = RuntimeEnvironment.getApplication();
        // The databases folder is made first, because opening a file path doesn't create missing
        // folders.
        context.getDatabasePath("weather.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("weather.db"), null);
        old.execSQL("CREATE TABLE weatherInfo (_id INTEGER PRIMARY KEY, areaName TEXT)");
        old.execSQL("INSERT INTO weatherInfo (areaName) VALUES (?)", new Object[] {"Paris"});
        // Stored as version 10, so opening through WeatherDb runs its upgrade from 10.
        old.setVersion(10);
        old.close();
        SQLiteDatabase db = new WeatherDb(context).getWritableDatabase();
        // The old row is gone, and both tables have their current columns.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "weatherInfo", "unit IS NULL", null));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "forcastInfo", "city_id IS NULL", null));
        db.close();
    }
}
