/*
 * Shows saved cities' weather as swipeable cards, one per row of the weatherInfo table, and fills
 * that table and its forcastInfo rows from an XML weather service. onCreate opens the database,
 * then either fetches a newly chosen city passed in the launching intent or builds the card
 * adapter from stored rows, and starts a refresh of every city when the last fetch is two or more
 * hours old. Fetches run in GetInfo, whose background step parses each response, upserts current
 * conditions by city name and replaces that city's forecast rows; onPostExecute rebuilds the
 * adapter and records the fetch time. The mAddCity and mUpdateCity flags mark which kind of fetch
 * is running, decide where the city name comes from, and block another refresh until the task
 * ends. mInfoCursor is shared by the pager, the counter, the details and delete actions, and is
 * reopened each time the adapter is rebuilt.
 */
package com.cytalix.weather;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Main extends FragmentActivity {
    /**
     * Each request URL is this base plus Const.QUERY and "lat,lon", taken from a stored row or
     * from the add-city intent.
     */
    public static final String URL_WEATHER = "http://api.worldweatheronline.com/free/v1/weather.ashx?key=YOUR_API_KEY&format=xml&num_of_days=4";

    public static final String TAG_REQUEST = "request";
    /**
     * Element names looked up in the parsed response by GetInfo.doInBackground.
     */
    public static final String TAG_CURRENT_CONDITION = "current_condition";
    public static final String TAG_WEATHER = "weather";

    private CardAdapter mAdapter;
    private SQLiteDatabase mDB;
    private SQLiteOpenHelper mDBHelper;
    private ViewPager mPager;
    private TextView mCounter, mLastFetched;
    /**
     * Rows of weatherInfo in query order; mPosition, the counter and moveToCity all count rows in
     * this order. initCursor closes it and opens a fresh one.
     */
    private Cursor mInfoCursor = null;
    /**
     * Index of the shown card, saved across recreation and updated from the pager's page listener.
     */
    private int mPosition = 0;
    /**
     * True while the delete confirmation is open, so onCreate can show it again after recreation.
     */
    private boolean mDialogDisplayed = false;
    /**
     * True while a fetch started from the launching intent runs; the city name and details then
     * come from mAddCityIntent.
     */
    private boolean mAddCity = false;
    /**
     * True while a refresh of all stored cities runs; response i is stored under mCities entry i.
     */
    private boolean mUpdateCity = false;
    String mUpdateString;
    ArrayList<String> mCities = new ArrayList<String>();
    /**
     * Kept so retrieveCurrentWeatherInfo can read the new city's name, coordinates and link on the
     * task's thread.
     */
    private Intent mAddCityIntent;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mDBHelper = new WeatherDb(this);

        // The database must be open before setupAdapter or fetchCityData, which both use mDB.
        mDB = mDBHelper.getWritableDatabase();
        mPager = (ViewPager) findViewById(R.id.layout_card);
        mCounter = (TextView) findViewById(R.id.counter);
        mLastFetched = (TextView) findViewById(R.id.last_fetched);
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(Const.TAG_POSITION);
            mDialogDisplayed = savedInstanceState.getBoolean(Const.TAG_DIALOG_AVAIL);
        }
        mUpdateString = getResources().getString(R.string.last_updated);
        Intent i = getIntent();
        // A recreated Main shows the stored city instead of adding it again.
        mAddCity = savedInstanceState == null && i.getBooleanExtra(Const.TAG_ADD_CITY, false);
        if (mAddCity) {
            fetchCityData(i);
        } else {
            setupAdapter(false);
        }
        // Needs mInfoCursor from setupAdapter and the mPosition restored above to find the city to
        // confirm.
        if (mDialogDisplayed) {
            onClickDeleteCity(null);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Const.ACTION_UPDATE_ADAPTER);
        // Lets other components rebuild the cards; unregistered in onDestroy.
        registerReceiver(mInfoReceiver, filter);
        // Runs after an add-city fetch has started, so the refresh inside is refused while
        // mAddCity is set.
        updateDataIfNeeded();
    }

    @Override
    protected void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        icicle.putInt(Const.TAG_POSITION, mPosition);
        icicle.putBoolean(Const.TAG_DIALOG_AVAIL, mDialogDisplayed);
    }

    /**
     * Reads the last successful fetch time that GetInfo.onPostExecute stores; 0 means no fetch has
     * succeeded yet, so a refresh always starts then.
     */
    private void updateDataIfNeeded() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long last = prefs.getLong(Const.KEY_FETCH_TIME, 0);
        boolean update = true;
        if (last != 0)
        {
            // 1000 * 60 * 60 * 2 is 7,200,000 ms. A fetch 90 minutes ago is newer than now minus
            // two hours, so no refresh; one 3 hours ago triggers onClickRefreshCity.
            if (System.currentTimeMillis() - (1000l * 60 * 60 * 2) < last) {
                update = false;
            }
        }
        if (update) {
            onClickRefreshCity(null);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate.
        unregisterReceiver(mInfoReceiver);
        if (mInfoCursor != null) {
            mInfoCursor.close();
            mInfoCursor = null;
        }
        // A running GetInfo holds its own reference, so the database stays usable for it until
        // onPostExecute releases that reference.
        if (mDB != null) {
            mDB.close();
            mDB = null;
        }
        super.onDestroy();
    }

    private BroadcastReceiver mInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Const.ACTION_UPDATE_ADAPTER)) {
                setupAdapter(false);
                String name = intent.getStringExtra("areaName");
                if (!TextUtils.isEmpty(name)) {
                    moveToCity(name);
                }
            }
        }
    };

    /**
     * Scans rows in cursor order for the first areaName equal to name and uses its row index as
     * the page; with rows A, B, C and name "C" the pager goes to 2 and the counter shows "3 / 3".
     */
    private void moveToCity(String name) {
        if (mInfoCursor != null && mInfoCursor.moveToFirst())
        {
            String city;
            int i = 0;
            while (!mInfoCursor.isAfterLast()) {
                city = mInfoCursor.getString(mInfoCursor.getColumnIndex("areaName"));
                if (city.equals(name)) break;
                i++;
                mInfoCursor.moveToNext();
            }
            mPosition = i;
            mPager.setCurrentItem(mPosition);
            adjustPanel(mPosition);
        }
    }

    /**
     * Requeries the table and builds a new adapter on each call; with no rows the add-city screen
     * opens instead. isNewCity moves to the last row, which deleteCity passes and GetInfo passes
     * after adding a city.
     */
    public void setupAdapter(boolean isNewCity) {
        try {
            initCursor();
            if (mInfoCursor != null && mInfoCursor.getCount() > 0)
            {
                mAdapter = new CardAdapter(this, getSupportFragmentManager(), mDB, mInfoCursor);
                mPager.setAdapter(mAdapter);
                mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
    
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }
    
                    @Override
                    public void onPageSelected(int pos) {
                       mPosition = pos;
                        adjustPanel(pos);
                    }
                });
                adjustPanel(mPosition);
                if (isNewCity) {
                	mPosition = mInfoCursor.getCount() - 1;
                }
                mPager.setCurrentItem(mPosition, true);
                // Shows the "last updated" text saved by the previous successful fetch, or a
                // single space when none was saved.
                String updated = Utility.getStoredValue(this, Const.KEY_DURATION_TIME, " ");
                mLastFetched.setText(updated);
                loadAd();
            } else {
                onClickAddCity(null);
            }
        } catch (Exception e) {
            Log.e(Const.TAG, "Exception : " + e.toString());
        }
    }

    /**
     * Shows "position+1 / count" only when there are two or more rows, e.g. pos 1 of 5 rows gives
     * "2 / 5"; with 0 or 1 rows the counter is hidden. The ad is reloaded on every page change.
     */
    private void adjustPanel(int pos) {
        if (mInfoCursor != null && mInfoCursor.getCount() > 1)
        {
            mCounter.setVisibility(View.VISIBLE);
            mCounter.setText(Integer.toString(pos + 1) + " / " + Integer.toString(mInfoCursor.getCount()));
        } else {
            mCounter.setVisibility(View.GONE);
        }
        loadAd();
    }

    /**
     * Closes the previous cursor before replacing it, since setupAdapter calls this on every
     * rebuild.
     */
    private void initCursor() {
    	if (mInfoCursor != null)
    	{
    		mInfoCursor.close();
    		mInfoCursor = null;
    	}
        // No selection or ordering, so every row comes back in the order SQLite returns them.
        mInfoCursor = mDB.query("weatherInfo", Const.INFO_PROJECTION, null, null, null, null, null);
    }

    /**
     * Starts a single-URL fetch for a city chosen elsewhere; the intent supplies its coordinates
     * now and its stored fields later.
     */
    private void fetchCityData(Intent i) {		
        mAddCityIntent = i;
        String lat = i.getStringExtra("latitude");
        String lon = i.getStringExtra("longitude");
        if (Const.LOGD) Log.d(Const.TAG, "lat: " + lat + " lon: " + lon);
        StringBuilder urlBuilder = new StringBuilder(); 
		 
		// q takes the latitude and longitude of the city.
		urlBuilder.append(URL_WEATHER).append(Const.QUERY);
		// With latitude "51.5" and longitude "-0.12" the URL ends in "51.5,-0.12" after
		// Const.QUERY.
		urlBuilder.append(lat).append(",").append(lon);
		String url = urlBuilder.toString();
		if (Const.LOGD) Log.d(Const.TAG, "city weather fetch url: " + url);
		// One URL means doInBackground passes index 0, which the add path ignores.
		GetInfo task = new GetInfo();
		task.execute(url);
		mLastFetched.setText(R.string.fetching);		
	}

    /**
     * Entry i of urls and mCities both come from cursor row i. GetInfo passes that index on so
     * each response is stored under the right city name. Nothing happens when there are no rows, or
     * while a fetch still runs: its task reads mCities and the mode flags until onPostExecute.
     */
    public void onClickRefreshCity(View v) {
        if (mInfoCursor != null && mInfoCursor.getCount() > 0 && !mAddCity && !mUpdateCity) {
            StringBuilder urlBuilder; 
            int size =mInfoCursor.getCount();
            String[] urls = new String[size];
            int i = 0;
            mCities.clear();
            String lat,lon,city;
            mInfoCursor.moveToFirst();
            while (!mInfoCursor.isAfterLast()) {
                lat = mInfoCursor.getString(mInfoCursor.getColumnIndex("latitude"));
                lon = mInfoCursor.getString(mInfoCursor.getColumnIndex("longitude"));
                city = mInfoCursor.getString(mInfoCursor.getColumnIndex("areaName"));
                urlBuilder = new StringBuilder();
                urlBuilder.append(URL_WEATHER).append(Const.QUERY);
                urlBuilder.append(lat).append(",").append(lon);
                urls[i] = urlBuilder.toString();
                mCities.add(city);
                mInfoCursor.moveToNext();
                i++;
            }
            // Set before execute so later taps and updateDataIfNeeded are refused until
            // onPostExecute clears it.
            mUpdateCity = true;
            mLastFetched.setText(R.string.fetching);
            GetInfo task = new GetInfo();
            task.execute(urls);
       }
    }

    public void onClickAddCity(View v) {
        Intent i = new Intent(this, AddCity.class);
        startActivity(i);
    }

    /**
     * Opens the stored weatherUrl of the shown card with whatever app handles ACTION_VIEW for it.
     */
    public void onClickDetails(View v) {
        if (mInfoCursor != null && mInfoCursor.moveToPosition(mPosition)) {
            String detailsUrl = mInfoCursor.getString(mInfoCursor.getColumnIndex("weatherUrl"));
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(detailsUrl));
            startActivity(browserIntent);
        }
    }

    /**
     * Asks before deleting the shown city; does nothing if the cursor has no row at mPosition.
     * onCreate passes null to reshow the dialog after recreation.
     */
    public void onClickDeleteCity(View v) {
        if (Const.LOGD) Log.d(Const.TAG, "onClickDeleteCity : " + mPosition);
        if (mInfoCursor != null && mInfoCursor.moveToPosition(mPosition)) {
            final String city = mInfoCursor.getString(mInfoCursor.getColumnIndex("areaName"));
            final long cityId = mInfoCursor.getLong(mInfoCursor.getColumnIndex(BaseColumns._ID));
            if (Const.LOGD) Log.d(Const.TAG, " city: " + city + " id: " + cityId);
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage(R.string.confirm_delete_city);
            dlg.setTitle(city);
            dlg.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteCity(city, cityId);
                    mDialogDisplayed = false;
                }
            });
            dlg.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mDialogDisplayed = false;
                }
            });
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mDialogDisplayed = false;
                }
            });
            dlg.show();
            // The flag is saved in onSaveInstanceState so the dialog can be reopened after
            // recreation. Both buttons and a cancel (back key, touch outside) clear it.
            mDialogDisplayed = true;
        }
    }

    /**
     * Removes the city row, rebuilds the cards, then removes its forecasts by id.
     */
    private void deleteCity(String city, long cityId) {            
        if (mDB == null) {
            mDB = mDBHelper.getWritableDatabase();
        }
        String selection = WeatherDb.WeatherInfo.CITY + "=?";
        String[] parms = {city};
        if (Const.LOGD) Log.d(Const.TAG, "deleteCity: " + cityId);
        // Matches by name, so every weatherInfo row with this areaName is removed.
        int rows = mDB.delete("weatherInfo", selection, parms);
        if (rows > 0) {
            if (Const.LOGD) Log.d(Const.TAG, "City deleted : " + rows);
            // Passing true moves the pager to the last remaining card.
            setupAdapter(true);                
        } else {
            if (Const.LOGD) Log.d(Const.TAG, "Can't remove row of city: " + city);
        }
        selection = WeatherDb.ForcastInfo.CITY_ID + "=?";
        // The one-element array is reused for the id argument of the second delete.
        parms[0] = Long.toString(cityId);
        rows = mDB.delete("forcastInfo", selection, parms);
        if (rows > 0) { if (Const.LOGD) Log.d(Const.TAG, "forcasts for city id deleted : " + rows + " cityId: " + cityId); }
    }

    /**
     * Replaces a city's forecasts: old rows for cityId are deleted first so repeated fetches don't
     * pile up, then one row is inserted per weather element.
     */
    private void retriveForcastData(NodeList n, long cityId) {
    int length = n.getLength();
// looping through childnodes to get forcast data.
    if (Const.LOGD) Log.d(Const.TAG, "retriveForcastData: cityId" + cityId);
    deleteForcastInfoIfAvail(cityId);
    for (int i = 0; i < length; i++) {
        Element entry = (Element) n.item(i);
        storeForcastInfo(entry, cityId);
        }
    }

    private void deleteForcastInfoIfAvail(long cityId) {
        if (mDB == null) {
            mDB = mDBHelper.getWritableDatabase();
        }
        String[] parms = {Long.toString(cityId)};
        mDB.delete("forcastInfo", WeatherDb.ForcastInfo.CITY_ID + "=?", parms);
    }
        
    /**
     * Stores the first current_condition element. In add mode the intent also supplies name,
     * country, region, coordinates, link and unit; in refresh mode only weather fields are
     * written, so stored city details stay as they were.
     */
    private long retrieveCurrentWeatherInfo(NodeList n, int index) {
        // get data from <current_condition> tag:
        long cityId = -1;
        Element entry = (Element) n.item(0);
        if (entry != null) {
            ContentValues values = new ContentValues();
            values.put("observation_time", Utility.getTagValue(entry, "observation_time"));
            values.put("temp_C", Utility.getTagValue(entry, "temp_C"));
            values.put("temp_F", Utility.getTagValue(entry, "temp_F"));
            values.put("weatherCode", Utility.getTagValue(entry, "weatherCode"));
            values.put("weatherIconUrl", Utility.getTagValue(entry, "weatherIconUrl"));
            values.put("weatherDesc", Utility.getTagValue(entry, "weatherDesc"));
            values.put("humidity", Utility.getTagValue(entry, "humidity"));
            String cityName = null;
            if (mAddCity) {
                cityName = mAddCityIntent.getStringExtra("areaName");
                values.put("areaName", cityName);
                values.put("country", mAddCityIntent.getStringExtra("country"));
                values.put("region", mAddCityIntent.getStringExtra("region"));
                values.put("latitude", mAddCityIntent.getStringExtra("latitude"));
                values.put("longitude", mAddCityIntent.getStringExtra("longitude"));
                values.put("weatherUrl", mAddCityIntent.getStringExtra("weatherUrl"));
                // Newly added cities start with the Fahrenheit symbol as their unit.
                values.put("unit", Const.SYMBOL_F);
            } else if (mUpdateCity) {
                // index is the URL's position in the refresh batch, which matches mCities order.
                cityName = mCities.get(index);
            }
            // With neither flag set, cityName stays null and nothing is written; -1 is returned.
            cityId = addOrUpdateWeatherInfoData(values, cityName);
        }
        return cityId;
    }

    /**
     * Updates the row with this name when one exists and returns its _ID, otherwise inserts and
     * returns the new row id. Returns -1 for a null name, a failed insert or any exception.
     */
    private long addOrUpdateWeatherInfoData(ContentValues values, String cityName) {
        if (mDB == null) {
            mDB = mDBHelper.getWritableDatabase();
        }
        long cityId = -1;
        String[] parms = {cityName};
        if (cityName != null) {
            if (Const.LOGD) Log.d(Const.TAG, "addOrupdateData: " + cityName);
            try {
                Cursor c = mDB.query("weatherInfo", Const.INFO_PROJECTION, WeatherDb.WeatherInfo.CITY + "=?", parms, null, null, null);
                if (c != null) {
                    int count = c.getCount();
                    if (count > 0)
                    {
                        // values hold only fields from the response in refresh mode, so other
                        // columns keep their values.
                        mDB.update("weatherInfo", values, WeatherDb.WeatherInfo.CITY + "=?", parms);
                        if (c.moveToFirst()) {
                            cityId = c.getLong(c.getColumnIndex(BaseColumns._ID));
                        }
                        if (Const.LOGD) Log.d(Const.TAG, "city: " + cityName + " updated");
                    } else {
                       // SQLiteDatabase.insert returns -1 when the row can't be written.
                       cityId = mDB.insert("weatherInfo", null, values);
                       if (Const.LOGD) Log.d(Const.TAG, "city: " + cityName + " inserted");
                    }
                    c.close();
                }
            } catch (Exception e) {
                Log.e(Const.TAG, "addUpdate Exception : " + e);
            }
            if (Const.LOGD) Log.d(Const.TAG, "addOrUpdateData: cityId: " + cityId);
        }
        return cityId;
    }

    private void storeForcastInfo(Element entry, long cityId) {
        if (mDB == null) {
            mDB = mDBHelper.getWritableDatabase();
        }
        if (Const.LOGD) Log.d(Const.TAG, "storeForcastInfo: cityId" + cityId);
        if (entry != null) {
            ContentValues values = new ContentValues();
            values.put("city_id", cityId);
            // The service date is converted to a day name by Utility before storing.
            values.put("date", Utility.convertToDayName(Utility.getTagValue(entry, "date")));
            values.put("tempMaxC", Utility.getTagValue(entry, "tempMaxC"));
            values.put("tempMaxF", Utility.getTagValue(entry, "tempMaxF"));
            values.put("tempMinC", Utility.getTagValue(entry, "tempMinC"));
            values.put("tempMinF", Utility.getTagValue(entry, "tempMinF"));
            values.put("weatherCode", Utility.getTagValue(entry, "weatherCode"));
            values.put("weatherIconUrl", Utility.getTagValue(entry, "weatherIconUrl"));
            values.put("weatherDesc", Utility.getTagValue(entry, "weatherDesc"));
            mDB.insert("forcastInfo", null, values);
        }
    }

    /**
     * Fetches and parses each URL on a background thread and writes results through Main's own
     * methods; the UI is touched only in onPostExecute.
     */
    public class GetInfo extends AsyncTask<String, Void, Boolean> {
        // The task holds its own reference to the database, so a close in onDestroy while it still
        // writes takes effect only when it ends.
        private final SQLiteDatabase mTaskDB = mDB;

        @Override
        protected void onPreExecute() {
            mTaskDB.acquireReference();
        }
                        
        @Override
        protected Boolean doInBackground(String... urls) {
            boolean found = false;
            int i = 0;
            for (String url : urls) {
                // A null result, for a failed download or parse, skips this URL but still advances
                // i below.
                Element nodeEle = Utility.getNodeDocument(url);
                if (nodeEle != null) {
                    long cityId = -1;
                    NodeList n = nodeEle.getElementsByTagName(TAG_CURRENT_CONDITION);
                    if (n != null && n.getLength() > 0) {
                        cityId = retrieveCurrentWeatherInfo(n, i);
                    }
                    n = nodeEle.getElementsByTagName(TAG_WEATHER);
                    if (n != null && n.getLength() > 0) {
                        // cityId is still -1 here when current_condition was missing or not
                        // stored.
                        retriveForcastData(n, cityId);
                        // Success means at least one response held forecast data; current
                        // conditions alone don't count.
                        found = true;
                    }   
                }
                // keep the index aligned with mCities even when a fetch fails
                i++;
            }
            return found;
        }

        @Override
        protected void onPostExecute(Boolean found) {
            // Pairs with acquireReference in onPreExecute, so the reference is dropped on both
            // success and failure.
            mTaskDB.releaseReference();
            if (Const.LOGD) Log.d(Const.TAG, "weather data found: " + found);
            if (found) {
                // After an add, the new city's card is shown; after a refresh, mPosition is kept.
                setupAdapter(mAddCity);
                Date date = new Date();
                DateFormat df = DateFormat.getInstance(); 
                String update = mUpdateString + df.format(date);
                Utility.storeValue(Main.this, Const.KEY_DURATION_TIME, update);
                mLastFetched.setText(update);
                // Milliseconds since the epoch, compared against two hours in updateDataIfNeeded.
                Utility.storeValue(Main.this, Const.KEY_FETCH_TIME, System.currentTimeMillis());
            } else {
                Toast.makeText(Main.this, getResources().getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
            }
            // Cleared on failure too, so a later refresh or add is allowed.
            mAddCity = false;
            mUpdateCity = false;
        }
               
    }

    /**
     * Builds a new request and asks the ad view for an ad; called on each adapter rebuild and page
     * change.
     */
    private void loadAd() {
        MMAdView ad = (MMAdView) findViewById(R.id.adView);
        MMRequest request = new MMRequest();
        ad.setMMRequest(request);
        ad.getAd();
    }
}
