/*
 * Creates and versions the SQLite file weather.db with two tables, one for current-conditions rows
 * and one for forecast rows. The nested constant classes name every column, so code elsewhere can
 * query with the same strings used in the CREATE statements. Every column other than the ids is
 * TEXT, so temperatures and coordinates come back as strings. There is no data migration: an
 * upgrade drops both tables and rebuilds them empty.
 */
package com.cytalix.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class WeatherDb extends SQLiteOpenHelper {
	private static final String DB_NAME = "weather.db";
	/**
	 * Raising this calls onUpgrade. Any stored version below it has both tables dropped, so all
	 * saved rows are lost.
	 */
	private static final int DB_VERSION = 11;

	/**
	 * Passing a null factory selects the default cursor; SQLiteOpenHelper opens the file, and runs
	 * onCreate or onUpgrade, only on the first getReadableDatabase or getWritableDatabase call.
	 */
	public WeatherDb(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps _id values from being reused after rows are deleted.
		db.execSQL("CREATE TABLE " + WeatherInfo.TABLE_NAME + " ("
				+ WeatherInfo.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ WeatherInfo.CITY + " TEXT,"
				+ WeatherInfo.COUNTRY + " TEXT,"
				+ WeatherInfo.REGION + " TEXT,"
				+ WeatherInfo.LATITUDE + " TEXT,"
				+ WeatherInfo.LONGITUDE + " TEXT,"
				+ WeatherInfo.URL_WEATHER_EXTERN + " TEXT,"
				+ WeatherInfo.OBSERVATION_TIME + " TEXT,"
				+ WeatherInfo.TEMP_C + " TEXT,"
				+ WeatherInfo.TEMP_F + " TEXT,"
				+ WeatherInfo.WEATHER_CODE + " TEXT,"
				+ WeatherInfo.URL_WEATHER_ICON + " TEXT,"
				+ WeatherInfo.WEATHER_DESC + " TEXT,"
				+ WeatherInfo.UNIT + " TEXT,"
				+ WeatherInfo.HUMIDITY + " TEXT"
				+ ");");
		// Forecast rows point to a location only through the text column city_id; no foreign key
		// is declared, so deleting a weather row leaves its forecast rows in place.
		db.execSQL("CREATE TABLE " + ForcastInfo.TABLE_NAME + " ("
				+ ForcastInfo.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ForcastInfo.CITY_ID + " TEXT,"
				+ ForcastInfo.DATE_ID + " TEXT,"
				+ ForcastInfo.MAX_C + " TEXT,"
				+ ForcastInfo.MAX_F + " TEXT,"
				+ ForcastInfo.MIN_C + " TEXT,"
				+ ForcastInfo.MIN_F + " TEXT,"
				+ ForcastInfo.WEATHER_CODE + " TEXT,"
				+ ForcastInfo.URL_WEATHER_ICON + " TEXT,"
				+ ForcastInfo.WEATHER_DESC + " TEXT"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		// SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so with newVer
		// equal to DB_VERSION this branch runs on every upgrade.
		if (oldVer < DB_VERSION) {
			db.execSQL("DROP TABLE IF EXISTS " + WeatherInfo.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + ForcastInfo.TABLE_NAME);
			// Both tables are dropped before onCreate because CREATE TABLE without IF NOT EXISTS
			// fails on a table that still exists.
			onCreate(db);
		}
	}

	/**
	 * The private constructor keeps this constants holder from being instantiated; ID repeats
	 * BaseColumns._ID, so cursors carry the _id column that CursorAdapter requires.
	 */
	public static final class WeatherInfo implements BaseColumns {
        private WeatherInfo() {}
        public static final String TABLE_NAME = "weatherInfo";
        public static final String ID = "_id";
        public static final String CITY = "areaName";
        public static final String COUNTRY = "country";
        public static final String REGION = "region";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String URL_WEATHER_EXTERN = "weatherUrl";
        public static final String OBSERVATION_TIME = "observation_time";
        public static final String TEMP_C = "temp_C";
        public static final String TEMP_F = "temp_F";
        public static final String WEATHER_CODE = "weatherCode";
        public static final String URL_WEATHER_ICON = "weatherIconUrl";
        public static final String WEATHER_DESC = "weatherDesc";
        public static final String UNIT = "unit";
        public static final String HUMIDITY = "humidity";
	}

	/**
	 * WEATHER_CODE, URL_WEATHER_ICON and WEATHER_DESC use the same strings as in WeatherInfo,
	 * which works because they sit in different tables, but a join across both tables must qualify
	 * them by table name.
	 */
	public static final class ForcastInfo implements BaseColumns {
        private ForcastInfo() {}
        public static final String TABLE_NAME = "forcastInfo";
        public static final String ID = "_id";
        public static final String CITY_ID = "city_id";
        public static final String DATE_ID = "date";
        public static final String MAX_C = "tempMaxC";
        public static final String MAX_F = "tempMaxF";
        public static final String MIN_C = "tempMinC";
        public static final String MIN_F = "tempMinF";
        public static final String WEATHER_CODE = "weatherCode";
        public static final String URL_WEATHER_ICON = "weatherIconUrl";
        public static final String WEATHER_DESC = "weatherDesc";
	}
}
