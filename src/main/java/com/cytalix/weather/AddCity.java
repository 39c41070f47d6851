/*
 * Lets the user type a place name, searches a remote XML service for matching places off the UI
 * thread, lists them, and hands the tapped place's fields to Main as Intent extras before closing.
 * onClickSearch builds the request with generateCityUrl, shows a progress dialog and starts
 * GetInfo. GetInfo's doInBackground parses each result element into a SearchCityInfo. Its
 * onPostExecute swaps those into mCitiesInfo, binds a CityAdapter and routes taps to
 * loadNewCityData. mCitiesInfo is the state shared by the adapter and the tap handler, and both
 * index it by list position.
 */
package com.cytalix.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TwoLineListItem;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AddCity extends Activity {

    /**
     * The query string is concatenated directly after this text by generateCityUrl, so the value
     * must end at a complete parameter. Const.QUERY then supplies the separating "&".
     */
    public static final String URL_CITY_SEARCH = "http://api.worldweatheronline.com/free/v1/search.ashx?key=YOUR_API_KEY&format=xml&num_of_results=3";
    /**
     * Name of the XML element that wraps each matching place in the response.
     */
    private static String TAG_RESULT = "result";

    EditText mEditView;
    Animation mSlideBottom;
    Animation mFade;
    ImageButton mSearchButton;

    /**
     * Holds the matches of the latest successful search. It is replaced only together with a fresh
     * adapter in onPostExecute, so list positions and indices here stay aligned.
     */
    ArrayList<SearchCityInfo> mCitiesInfo = new ArrayList<SearchCityInfo> ();
    View mSelectCityTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_city);
        mEditView = (EditText) findViewById (R.id.add_city_value);
        mSelectCityTitle = findViewById (R.id.select_city);
        mSearchButton = (ImageButton) findViewById (R.id.button_search);

        // Loaded once and reused: mSlideBottom also animates the result list when it appears.
        mSlideBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        mFade = AnimationUtils.loadAnimation(this, R.anim.fade);
    }

    @Override
    public void onResume() {
        super.onResume();

        // These run on every resume, so the input field slides in again whenever the screen comes
        // back to the front.
        mEditView.startAnimation(mSlideBottom);
        mSearchButton.startAnimation(mFade);
    }

    /**
     * Spaces become "+" so a multi-word name stays one query value. For example, "New York" ends
     * the URL with "&q=New+York". Every other character but letters, digits and _-!.~'()* is
     * percent-encoded.
     */
    private String generateCityUrl(String cityName) {

        String query = Uri.encode(cityName, " ").replace(" ", "+");
        return URL_CITY_SEARCH + Const.QUERY + query;
    }

    /**
     * Its View parameter is unused; the method only reads the text field.
     */
    public void onClickSearch(View v) {

        String cityName = mEditView.getText().toString();
        // An empty field returns before the progress dialog is shown, so nothing is left to
        // dismiss. Whitespace-only text is not empty and is still searched.
        if (TextUtils.isEmpty(cityName)) {
            return;
        }

        String cityUrl = generateCityUrl(cityName);
        // This dialog is dismissed at the end of onPostExecute, on both success and failure.
        Utility.showProgress(this, R.string.wait, R.string.searching);
        GetInfo task = new GetInfo();
        task.execute(cityUrl);

        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Hides the soft keyboard so the result list is not covered.
        imm.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
    }

    /**
     * pos is the tapped row, which maps straight to mCitiesInfo because CityAdapter builds row N
     * from element N. The Intent carries the place's fields. CLEAR_TOP drops activities above an
     * existing Main in the task, and finish() keeps Back from returning to the search.
     */
    private void loadNewCityData(int pos) {
        SearchCityInfo info = mCitiesInfo.get(pos);
        if (info == null)
            return;

        Intent i = new Intent(this, Main.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        i.putExtra(Const.TAG_ADD_CITY, true);
        i.putExtra("areaName", info.mAreaName);
        i.putExtra("region", info.mRegion);
        i.putExtra("country", info.mCountry);
        i.putExtra("latitude", info.mLatitude);
        i.putExtra("longitude", info.mLongitude);
        i.putExtra("weatherUrl", info.mWeatherUrl);

        startActivity(i);
        finish();
    }

    /**
     * Reads mCitiesInfo on every call rather than holding a copy, giving one row per match.
     */
    private class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCitiesInfo.size();
        }

        @Override
        public Object getItem(int pos) {
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent) {
            TwoLineListItem item;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflates only when no recycled row is passed in. The layout's root must be a
                // TwoLineListItem, or both casts fail.
                item = (TwoLineListItem) inflater.inflate(R.layout.citi_list_item, null);
            } else {
                item = (TwoLineListItem) v;
            }

            SearchCityInfo info = mCitiesInfo.get(pos);
            if (info != null) {
                TextView cityName = (TextView) item.findViewById(R.id.city_name);
                TextView cityRegion = (TextView) item.findViewById(R.id.city_region);
                TextView cityCountry = (TextView) item.findViewById(R.id.city_country);

                cityName.setText(info.mAreaName);
                // The trailing comma separates region from country, which sit in two views, e.g.
                // "Region," then "Country".
                cityRegion.setText(info.mRegion + ",");
                cityCountry.setText(info.mCountry);
            }

            return item;
        }
    }

    public class GetInfo extends AsyncTask<String, Void, Boolean> {
        // Each search gathers its own results off the UI thread; onPostExecute hands them to the list.
        ArrayList<SearchCityInfo> mResults = new ArrayList<SearchCityInfo> ();

        @Override
        protected Boolean doInBackground(String... urls) {

            // Returns true as soon as one URL yields at least one result element, so any later
            // URLs are never fetched. It returns false only when every URL fails to load or has no
            // results. For example, a response with three result elements adds three entries and
            // returns true.
            for(String url: urls) {
                Element nodeEle = Utility.getNodeDocument(url);
                if (nodeEle == null) {
                    continue;
                }

                NodeList results = nodeEle.getElementsByTagName(TAG_RESULT);
                if (results == null || results.getLength() <= 0) {
                    continue;
                }

                int length = results.getLength();
                if (Const.LOGD) {
                    Log.d(Const.TAG,"results: " + length);
                }
                for (int i = 0;i < length;i++) {
                    Element entry = (Element)results.item(i);
                    if (entry == null) {
                        continue;
                    }

                    SearchCityInfo cityInfo = new SearchCityInfo();
                    cityInfo.mAreaName = Utility.getTagValue(entry, "areaName");
                    cityInfo.mCountry = Utility.getTagValue(entry, "country");
                    cityInfo.mRegion = Utility.getTagValue(entry, "region");
                    cityInfo.mLatitude = Utility.getTagValue(entry, "latitude");
                    cityInfo.mLongitude = Utility.getTagValue(entry, "longitude");
                    cityInfo.mWeatherUrl = Utility.getTagValue(entry, "weatherUrl");

                    // Results accumulate in this task's own list, not in mCitiesInfo, so the list
                    // the UI is showing is never changed from the background thread.
                    mResults.add(cityInfo);
                }
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean found) {

            // Title and list are shown only on success; otherwise an error toast appears and the
            // earlier results stay.
            if (found) {
                // The list is replaced only here, on the UI thread, right before its new adapter is
                // set, so results of an earlier search never mix into this one.
                mCitiesInfo = mResults;
                mSelectCityTitle.setVisibility(View.VISIBLE);
                ListView cityList = (ListView) findViewById (android.R.id.list);
                CityAdapter adapter = new CityAdapter();
                cityList.setAdapter(adapter);
                // Set on every successful search, replacing any earlier listener on the same list.
                cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                        loadNewCityData(pos);
                    }
                });
                cityList.requestFocus();
                cityList.setVisibility(View.VISIBLE);
                cityList.startAnimation(mSlideBottom);
            } else {
                Toast.makeText(AddCity.this, getResources().getString(R.string.error_unknown),
                        Toast.LENGTH_LONG).show();
            }

            // Runs after either branch, so the dialog shown in onClickSearch always closes.
            Utility.dismissProgress();
        }
    }

    /**
     * Plain holder; every field, including the coordinates, stays as the text read from the
     * response.
     */
    public static class SearchCityInfo {
        String mAreaName;
        String mCountry;
        String mRegion;
        String mLatitude;
        String mLongitude;
        String mWeatherUrl;
    }
}
