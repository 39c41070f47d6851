/*
 * Supplies a pager with one weather page per row of a cursor over the weatherInfo table. Each page
 * combines that row's current conditions with its forecast rows. getItem moves the shared cursor
 * to the page position and copies columns into a Bundle keyed by INFO_PROJECTION names.
 * retrieveForcastInfo then adds each matching forecastInfo row as a nested bundle under "day0",
 * "day1" and so on. CitiInfo reads those arguments back in onCreate, renders them in onCreateView
 * and fills a grid through ForecastAdapter. Toggling the unit writes the choice to the database
 * and broadcasts ACTION_UPDATE_ADAPTER with the city name. The adapter never closes the cursor or
 * database it is given.
 */
package com.cytalix.weather;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

public class CardAdapter extends FragmentStatePagerAdapter {

    /**
     * Shared by getItem and retrieveForcastInfo. The latter reads whatever row the cursor is on,
     * so it only works after getItem has moved to the right position.
     */
    private Cursor mInfoCursor;
    /**
     * Captured once in the constructor, so rows added to the cursor later are not paged until a
     * new adapter is built.
     */
    private int mCount;
    private SQLiteDatabase mDB;
    static String mLastFetched;

    public CardAdapter(Main context, FragmentManager fm, SQLiteDatabase db, Cursor c) {
        super(fm);

        mInfoCursor = c;
        mDB = db;
        mCount = mInfoCursor.getCount();

        mLastFetched = context.getResources().getString(R.string.last_updated);
    }

    /**
     * Returns null when the cursor has no row at pos.
     */
    @Override
    public Fragment getItem(int pos) {
        CitiInfo info = null;

        Bundle b = new Bundle();
        b.putInt(Const.TAG_POSITION, pos);

        if (mInfoCursor.moveToPosition(pos)) {

            // Keys are the column names themselves, so CitiInfo reads values back with the same
            // INFO_PROJECTION indices; e.g. index 8 is "temp_C". Latitude and longitude, indices 4
            // and 5, are not copied.
            String city = mInfoCursor.getString(mInfoCursor.getColumnIndex(Const.INFO_PROJECTION[1]));
            b.putString(Const.INFO_PROJECTION[1], city);
            String region = mInfoCursor.getString(mInfoCursor.getColumnIndex(Const.INFO_PROJECTION[2]));
            b.putString(Const.INFO_PROJECTION[2], region);
            String country = mInfoCursor.getString(mInfoCursor.getColumnIndex(Const.INFO_PROJECTION[3]));
            b.putString(Const.INFO_PROJECTION[3], country);

            String url_extern = mInfoCursor.getString(mInfoCursor.getColumnIndex(Const.INFO_PROJECTION[6]));
            b.putString(Const.INFO_PROJECTION[6], url_extern);
            String time = mInfoCursor.getString(mInfoCursor.getColumnIndex(Const.INFO_PROJECTION[7]));
            b.putString(Const.INFO_PROJECTION[7], time);

            String tempC = mInfoCursor.getString(mInfoCursor.getColumnIndex(Const.INFO_PROJECTION[8]));
            b.putString(Const.INFO_PROJECTION[8], tempC);
            String tempF = mInfoCursor.getString(mInfoCursor.getColumnIndex(Const.INFO_PROJECTION[9]));
            b.putString(Const.INFO_PROJECTION[9], tempF);
            String code = mInfoCursor.getString(mInfoCursor.getColumnIndex(Const.INFO_PROJECTION[10]));
            b.putString(Const.INFO_PROJECTION[10], code);
            String desc = mInfoCursor.getString(mInfoCursor.getColumnIndex(Const.INFO_PROJECTION[12]));
            b.putString(Const.INFO_PROJECTION[12], desc);
            String icon = mInfoCursor.getString(mInfoCursor.getColumnIndex(Const.INFO_PROJECTION[11]));
            b.putString(Const.INFO_PROJECTION[11], icon);
            String humidity = mInfoCursor.getString(mInfoCursor.getColumnIndex(Const.INFO_PROJECTION[13]));
            b.putString(Const.INFO_PROJECTION[13], humidity);
            String unit = mInfoCursor.getString(mInfoCursor.getColumnIndex(Const.INFO_PROJECTION[14]));
            b.putString(Const.INFO_PROJECTION[14], unit);

            // Must come after moveToPosition, since it takes the current row's _id as the forecast
            // key.
            b = retrieveForcastInfo(b);
            info = CitiInfo.newInstance(b);
        }

        return info;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    /**
     * Queries forcastInfo for rows whose city_id equals the current row's _id. It stores each row
     * as a nested bundle under TAG_DAY plus its index, in the order the query returns them, since
     * no ordering is given. For example, three rows produce "day0" to "day2", and CitiInfo's mDay4
     * then stays null.
     */
    private Bundle retrieveForcastInfo(Bundle b) {

        long id = mInfoCursor.getLong(mInfoCursor.getColumnIndex(Const.INFO_PROJECTION[0]));
        if (Const.LOGD) {
            Log.d(Const.TAG, "retrieveForcastInfo: " + id);
        }

        String selection = Const.FORCAST_PROJECTION[1] + "=?";
        String[] parms = new String[] {Long.toString(id)};
        Cursor c = mDB.query("forcastInfo", Const.FORCAST_PROJECTION,
                selection, parms, null, null, null);

        // With no cursor, the bundle is returned with no forecast days at all.
        if (c == null) {
            return b;
        }

        int count = c.getCount();
        if (Const.LOGD) {
            Log.d(Const.TAG, "forcast items row: " + count);
        }
        for (int i = 0;i < count;i++) {
            if (c.moveToPosition(i)) {
                Bundle b1 = new Bundle();

                String date = c.getString(c.getColumnIndex(Const.FORCAST_PROJECTION[2]));
                b1.putString(Const.FORCAST_PROJECTION[2], date);
                String maxC = c.getString(c.getColumnIndex(Const.FORCAST_PROJECTION[3]));
                b1.putString(Const.FORCAST_PROJECTION[3], maxC);
                String maxF = c.getString(c.getColumnIndex(Const.FORCAST_PROJECTION[4]));
                b1.putString(Const.FORCAST_PROJECTION[4], maxF);
                String minC = c.getString(c.getColumnIndex(Const.FORCAST_PROJECTION[5]));
                b1.putString(Const.FORCAST_PROJECTION[5], minC);
                String minF = c.getString(c.getColumnIndex(Const.FORCAST_PROJECTION[6]));
                b1.putString(Const.FORCAST_PROJECTION[6], minF);
                String code = c.getString(c.getColumnIndex(Const.FORCAST_PROJECTION[7]));
                b1.putString(Const.FORCAST_PROJECTION[7], code);
                String icon = c.getString(c.getColumnIndex(Const.FORCAST_PROJECTION[9]));
                b1.putString(Const.FORCAST_PROJECTION[9], icon);
                String desc = c.getString(c.getColumnIndex(Const.FORCAST_PROJECTION[8]));
                b1.putString(Const.FORCAST_PROJECTION[8], desc);
                b.putBundle(Const.TAG_DAY + i, b1);
            }
        }

        // Closed here because it was opened here, unlike mInfoCursor, which belongs to the caller.
        c.close();
        return b;
    }

    /**
     * Takes all of its state from its arguments bundle, so the pager can recreate it from the
     * saved arguments alone.
     */
    public static class CitiInfo extends Fragment {
        private String mCity;
        private String mRegion;
        private String mCountry;
        private String mTempC;
        private String mTempF;
        private String mCode;
        private String mDesc;
        private String mHumidity;
        private String mUnit;

        private Bundle mDay1;
        private Bundle mDay2;
        private Bundle mDay3;
        private Bundle mDay4;

        static CitiInfo newInstance(Bundle b) {
            CitiInfo f = new CitiInfo();
            f.setArguments(b);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle bundle = getArguments();
            if (bundle != null) {
                mCity = bundle.getString(Const.INFO_PROJECTION[1]);
                mRegion = bundle.getString(Const.INFO_PROJECTION[2]);
                mCountry = bundle.getString(Const.INFO_PROJECTION[3]);
                mTempC = bundle.getString(Const.INFO_PROJECTION[8]);
                mTempF = bundle.getString(Const.INFO_PROJECTION[9]);
                mCode = bundle.getString(Const.INFO_PROJECTION[10]);
                mDesc = bundle.getString(Const.INFO_PROJECTION[12]);
                mHumidity = bundle.getString(Const.INFO_PROJECTION[13]);
                mUnit = bundle.getString(Const.INFO_PROJECTION[14]);

                // Only the first four day bundles are read; any beyond "day3" are ignored, and
                // absent ones are null.
                mDay1 = bundle.getBundle(Const.TAG_DAY + 0);
                mDay2 = bundle.getBundle(Const.TAG_DAY + 1);
                mDay3 = bundle.getBundle(Const.TAG_DAY + 2);
                mDay4 = bundle.getBundle(Const.TAG_DAY + 3);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.weather_info, container, false);
            View layoutInfo = v.findViewById(R.id.layout_weather_info);
            layoutInfo.setBackgroundResource(Utility.getWeatherBackground(mCode));

            TextView city = (TextView) v.findViewById(R.id.city_name);
            city.setText(mCity + Const.SYMBOL_COMA);
            TextView region = (TextView) v.findViewById(R.id.region_name);
            // A null region drops both the region and its comma. Region "Ile" with country
            // "France" reads "Ile, France", while a null region reads just "France".
            String regionText = "";
            if (mRegion != null) {
                regionText = mRegion + Const.SYMBOL_COMA;
            }
            regionText = regionText + mCountry;
            region.setText(regionText);

            ToggleButton fUnitView = (ToggleButton) v.findViewById(R.id.temp_unit_f);
            ToggleButton cUnitView = (ToggleButton) v.findViewById(R.id.temp_unit_c);

            TextView temp = (TextView) v.findViewById(R.id.current_temp);
            String tempText;
            // The unit is stored as a symbol string. Anything other than SYMBOL_F shows Celsius.
            // The button of the active unit ends up checked and unclickable.
            if (mUnit.equals(Const.SYMBOL_F)) {
                tempText = mTempF + mUnit;
                adjustToggleButton(cUnitView, fUnitView);
            } else {
                tempText = mTempC + mUnit;
                adjustToggleButton(fUnitView, cUnitView);
            }
            temp.setText(tempText);

            TextView condition = (TextView) v.findViewById(R.id.current_condition);
            condition.setText(mDesc);
            TextView humidity = (TextView) v.findViewById(R.id.current_humidity);
            humidity.setText(getResources().getString(R.string.humidity) + "  " + mHumidity
                    + Const.SYMBOL_PERCENTAGE);

            GridView forecastView = (GridView) v.findViewById(R.id.forecasts);
            forecastView.setAdapter(new ForecastAdapter(inflater,
                    new Bundle[]{mDay1, mDay2, mDay3, mDay4}, mUnit));

            // Listeners are attached only after the initial adjustToggleButton call, so its
            // setChecked calls do not fire them and write to the database.
            setupToggleListener(fUnitView, cUnitView);

            return v;
        }

        /**
         * Checks the active unit's button and makes it unclickable so it cannot be unchecked by
         * hand. The other button is unchecked and clickable.
         */
        final void adjustToggleButton(ToggleButton enableButton, ToggleButton disableButton) {
            enableButton.setClickable(true);
            enableButton.setChecked(false);
            disableButton.setClickable(false);
            disableButton.setChecked(true);
        }

        private void setupToggleListener(final ToggleButton fUnitView, final ToggleButton cUnitView) {

            fUnitView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Only a change to checked acts. adjustToggleButton then unchecks the other
                    // button, whose own listener sees false and does nothing, so the two listeners
                    // do not loop.
                    if (isChecked) {
                        adjustToggleButton(cUnitView, fUnitView);
                        updateUnitValueInDb(Const.SYMBOL_F);
                    }
                }
            });

            cUnitView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        adjustToggleButton(fUnitView, cUnitView);
                        updateUnitValueInDb(Const.SYMBOL_C);
                    }
                }
            });
        }

        /**
         * Opens its own database helper rather than using the adapter's. It updates the unit on
         * every weatherInfo row whose areaName equals mCity, but only if at least one such row
         * exists, then broadcasts the city name. Any exception is logged, and the database and
         * helper are closed afterwards on both paths.
         */
        final void updateUnitValueInDb(final String unitValue) {

            FragmentActivity activity = getActivity();
            SQLiteOpenHelper dBHelper = new WeatherDb(activity);
            SQLiteDatabase dB = dBHelper.getWritableDatabase();
            String[] parms = new String[]{mCity};
            try {
                Cursor c = dB.query("weatherInfo", Const.INFO_PROJECTION,
                        Const.INFO_PROJECTION[1] + "=?", parms, null, null, null);
                int count = 0;
                if (c != null) {
                    count = c.getCount();
                    if (count > 0) {

                        ContentValues values = new ContentValues();
                        values.put("unit", unitValue);
                        dB.update("weatherInfo", values,
                                Const.INFO_PROJECTION[1] + "=?", parms);

                        Intent i = new Intent(Const.ACTION_UPDATE_ADAPTER);
                        i.putExtra(Const.INFO_PROJECTION[1], mCity);
                        activity.sendBroadcast(i);
                    }
                    c.close();
                }
            } catch (Exception e) {
                Log.e(Const.TAG, "addUpdate Exception : " + e);
            }

            dB.close();
            dBHelper.close();
        }
    }

    /**
     * Shows one grid cell per array slot, including null slots; CitiInfo always passes four. A
     * null slot's views are not filled.
     */
    public static class ForecastAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Bundle[] mDays;
        private String mUnit;

        public ForecastAdapter(LayoutInflater inflater, Bundle[] days, String unit) {

            mInflater = inflater;
            mDays = days;
            mUnit = unit;
        }

        @Override
        public int getCount()
        {
            int count = 0;
            if (mDays != null) {
                count = mDays.length;
            }
            return count;
        }

        @Override
        public Object getItem(int pos)
        {
            return pos;
        }

        @Override
        public long getItemId(int pos)
        {
            return pos;
        }

        //fill the view of one forecast day
        @Override
        public View getView(
                int position,
                View convertView,
                ViewGroup parent) {

            View v;
            if (convertView == null) {
                v = mInflater.inflate(R.layout.forecast_info, null);
            } else {
                v = convertView;
            }

            TextView dayText = (TextView) v.findViewById(R.id.forecast_day);
            ImageView icon = (ImageView) v.findViewById(R.id.forecast_image);
            TextView hiText = (TextView) v.findViewById(R.id.forecast_hi);
            TextView lowText = (TextView) v.findViewById(R.id.forecast_low);
            TextView condition = (TextView) v.findViewById(R.id.forecast_condition);

            Bundle day = mDays[position];
            if (day != null) {
                dayText.setText(day.getString(Const.FORCAST_PROJECTION[2]));
                icon.setImageResource(Utility.getConditionIcon(day
                        .getString(Const.FORCAST_PROJECTION[7])));
                // Defaults to the Fahrenheit columns and switches to the Celsius ones only when
                // the unit equals SYMBOL_C.
                String max = Const.FORCAST_PROJECTION[4];
                String min = Const.FORCAST_PROJECTION[6];
                if (mUnit.equals(Const.SYMBOL_C)) {
                    max = Const.FORCAST_PROJECTION[3];
                    min = Const.FORCAST_PROJECTION[5];
                }
                hiText.setText(day.getString(max) + Const.SYMBOL_DEGREE);
                lowText.setText(day.getString(min) + Const.SYMBOL_DEGREE);
                condition.setText(day.getString(Const.FORCAST_PROJECTION[8]));
            }

            return v;
        }
    }
}
