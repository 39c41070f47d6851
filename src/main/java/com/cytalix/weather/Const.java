/*
 * Constants shared across the app: log settings, Intent extra and preference keys, broadcast
 * actions, request URL pieces, display symbols and the column lists of the two tables. Other
 * classes address columns by index into INFO_PROJECTION and FORCAST_PROJECTION. For example,
 * CardAdapter reads INFO_PROJECTION[8] as "temp_C". Reordering either array therefore changes
 * which column that code reads and writes.
 */
package com.cytalix.weather;

import android.app.Activity;

/**
 * various Constant used in project.
 */
public class Const extends Activity {

    //log tag
    public static final String TAG = "Weather";

    //debug log switch
    public static boolean LOGD = false;

    //extra tag
    public static final String TAG_ADD_CITY = "add_city";
    public static final String TAG_UPDATE_NEEDED = "update_needed";
    public static final String TAG_DIALOG_AVAIL = "dialog_displayed";
    /**
     * Stored in each pager page's arguments as the page's position.
     */
    public static final String TAG_POSITION = "pos";
    /**
     * Prefix for the forecast bundles; CardAdapter appends the row index, giving "day0", "day1"
     * and so on.
     */
    public static final String TAG_DAY = "day";
    public static final String TAG_UNIT = "unit";

    public static final String KEY_DURATION_TIME = "duration_time";
    public static final String KEY_APP_OPEN_COUNT = "app_open_count";
    public static final String KEY_FETCH_TIME = "fetch_time";
    public static final String KEY_FETCH_DURATION = "duration";

    //Actions
    public static final String ACTION_UPDATE_ADAPTER = "com.cytalix.weather1.update.adapter";
    /**
     * CitiInfo sends ACTION_UPDATE_ADAPTER with the city name as an extra after the unit changes.
     */
    public static final String ACTION_FETCH_ALL_DATA_ALARM = "com.cytalix.weather1.fetch_all_data";

    //api access
    public static final String KEY = "key=YOUR_API_KEY";
    /**
     * Starts with "&", so it must follow another parameter such as KEY.
     */
    public static final String FORMAT_XML = "&format=xml";
    /**
     * Appended last, so the city name or "lat,lon" follows "&q=".
     */
    public static final String QUERY = "&q=";

    //symbol
    public static final String SYMBOL_COMA = ", ";
    public static final String SYMBOL_F = "\u2109";
    public static final String SYMBOL_C = "\u2103";
    public static final char SYMBOL_DEGREE = '\u00b0';
    /**
     * The leading space makes humidity read, for example, "80 %".
     */
    public static final String SYMBOL_PERCENTAGE = " %";

    //url
    public static final String URL_TIMEZONE = "http://www.worldweatheronline.com/feed/tz.ashx?"
            + KEY + FORMAT_XML;

    // Projections
    public static final String[] INFO_PROJECTION = new String[]
            {"_id", "areaName", "region", "country",
                    "latitude", "longitude", "weatherUrl", "observation_time",
                    "temp_C", "temp_F", "weatherCode",
                    "weatherIconUrl",  "weatherDesc",  "humidity" ,"unit"};

    /**
     * Index 1, city_id, links a forecast row to the _id of its weatherInfo row. CardAdapter copies
     * indices 2 through 9 into each day bundle.
     */
    public static final String[] FORCAST_PROJECTION = new String[]
            {"_id","city_id","date","tempMaxC","tempMaxF",
                    "tempMinC","tempMinF","weatherCode","weatherDesc","weatherIconUrl"};
}
