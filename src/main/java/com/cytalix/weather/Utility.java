/*
 * Gathers static helpers for a weather app: getNodeDocument downloads an XML feed over HTTP and
 * parses it into a DOM root element, and getTagValue then reads single text values out of that
 * tree. The storeValue overloads write int, long, boolean and String values, and getStoredValue
 * reads back int, boolean and String values, all in the default SharedPreferences file. One shared
 * static ProgressDialog is shown and dismissed through showProgress and dismissProgress. The
 * remaining methods turn a dash-separated year-month-day string into a weekday name and map
 * numeric condition codes to background and icon drawables.
 */
package com.cytalix.weather;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Utility {
	/**
	 * Holds the only dialog these helpers manage; showProgress replaces it and dismissProgress
	 * clears it to null, so at most one is open through these methods.
	 */
	static ProgressDialog sProgressDialog = null;
    /**
     * Returns the document's root element, or null when the response code is not 200 or when
     * opening, reading or parsing throws; such exceptions are printed, not passed on, so callers
     * must check for null.
     */
    public static Element getNodeDocument(String uri) {
        if (Const.LOGD)
            Log.d(Const.TAG, "getNodeDocument: " + uri);
        Document dom = null;
        Element docEle = null;
        HttpURLConnection httpConn = null;
        try {
            URL url = new URL(uri);
            httpConn = (HttpURLConnection) url.openConnection();
            // getResponseCode sends the request, so a network failure surfaces here as an
            // IOException that the outer catch absorbs.
            int response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream in = httpConn.getInputStream();
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities from the downloaded XML, where the parser allows it
                try {
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {}
                DocumentBuilder db = dbf.newDocumentBuilder();
                dom = db.parse(in);
                docEle = dom.getDocumentElement();
            } else {
                Log.e(Const.TAG, "http issue: " + response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This also closes the response stream.
            if (httpConn != null) httpConn.disconnect();
        }
        return docEle;
    }

    public static String getTagValue(Element entry, String name) {
        String value = null;
        // getElementsByTagName searches all descendants in document order, so a matching tag
        // nested deeper is found too and only the first match is used; item(0) yields null when
        // there is none.
        Element e = (Element) entry.getElementsByTagName(name).item(0);
    	if (e != null) {
    		// Only the first child is read: for text content this is the text, but an element
    		// child has a null node value and an empty tag has no child, so both give null.
    		Node n = e.getFirstChild();
    		if (n != null)
    			value = n.getNodeValue();
    	}
    	return value;
    }

    public static void showProgress(Context context, int resTitle, int resMessage) {
    	// Closing any earlier dialog first keeps the static field from losing track of one that is
    	// still showing.
    	dismissProgress();
    	sProgressDialog = new ProgressDialog(context);
    	Resources res = context.getResources();
    	// A resource ID of 0 means no title or message, so that part is left unset.
    	if (resTitle != 0)
    		sProgressDialog.setTitle(res.getString(resTitle));
    	if (resMessage != 0)
    		sProgressDialog.setMessage(res.getString(resMessage));
    	sProgressDialog.show();
    }
    
    public static void dismissProgress() {
    	if (sProgressDialog != null) {
			try {
		    	// Exceptions from cancel are ignored, and the field is cleared either way so a
		    	// second call does nothing.
		    	sProgressDialog.cancel();
			} catch (Exception e) {}
	    	sProgressDialog = null;
    	}
	}
    
    /**
     * commit writes to storage before returning; its success result is not checked.
     */
    public static void storeValue(Context context, String key, int value) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putInt(key, value);
    	editor.commit();
    }
    
    /**
     * Returns defValue when the key is absent; reading a key stored under another type throws
     * ClassCastException, since every overload shares one preferences file.
     */
    public static int getStoredValue(Context context, String key, int defValue) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	return pref.getInt(key, defValue);
    }
    
    public static void storeValue(Context context, String key, boolean value) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putBoolean(key, value);
    	editor.commit();
    }
    
    public static void storeValue(Context context, String key, long value) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putLong(key, value);
    	editor.commit();
    }
    
    public static boolean getStoredValue(Context context, String key, boolean defValue) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	return pref.getBoolean(key, defValue);
    }
    
    public static void storeValue(Context context, String key, String value) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putString(key, value);
    	editor.commit();
    }
    
    public static String getStoredValue(Context context, String key, String defValue) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	return pref.getString(key, defValue);
    }
    
    /**
     * Expects three dash-separated numeric parts, year, month and day; any other count, such as
     * two parts, returns the input unchanged, and a non-numeric part throws NumberFormatException.
     */
    public static String convertToDayName(String dayId) {
    	String[] dayInfo = dayId.split("-");
    	if( dayInfo == null || dayInfo.length != 3)
    		return dayId;
    	// The calendar starts at the current time and only the three date fields are replaced.
    	Calendar cal = Calendar.getInstance();
    	cal.set(Calendar.YEAR, Integer.parseInt(dayInfo[0]));
    	int month = Integer.parseInt(dayInfo[1]);
    	// Calendar months count from 0, so a month part of 1 becomes 0.
    	cal.set(Calendar.MONTH, month - 1);
    	cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayInfo[2]));
    	// LENGTH_MEDIUM gives the abbreviated localized weekday name.
    	return DateUtils.getDayOfWeekString(cal.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_MEDIUM);
    }
    
    /**
     * Parses the code as an integer and picks a background drawable by group; an empty or null
     * code and any unlisted code keep bg_clear, and a non-numeric code throws
     * NumberFormatException. For example, 143 gives bg_cloudy and 230 gives bg_gray.
     */
    public static int getWeatherBackground(String code) {
    	if (Const.LOGD) Log.d(Const.TAG, "getWeatherBackground: " + code);
    	int conditionId = R.drawable.bg_clear;
    	if (!TextUtils.isEmpty(code)) {
	        int id = Integer.parseInt(code);
	        switch (id) {
	        	case 113: conditionId = R.drawable.bg_clear; break;
	        	case 116:
	        	case 119:
	        	case 122:
	        	case 143: conditionId = R.drawable.bg_cloudy; break;
	        	case 176:
	        	case 200:
	        	case 263:
	        	case 266:
	        	case 281:
	        	case 284:
	        	case 293:
	        	case 296:
	        	case 299:
	        	case 302:
	        	case 305:
	        	case 308:
	        	case 311:
	        	case 314:
	        	case 353:
	        	case 356:
	        	case 359:
	        	case 362:
	        	case 365:
	        	case 386:
	        	case 389: conditionId = R.drawable.bg_rainy; break;
	        	case 179:
	        	case 182:
	        	case 185:
	        	case 227:
	        	case 317:
	        	case 320:
	        	case 323:
	        	case 326:
	        	case 329:
	        	case 332:
	        	case 335:
	        	case 338:
	        	case 350:
	        	case 368:
	        	case 371:
	        	case 374:
	        	case 377:
	        	case 393:
	        	case 395: conditionId = R.drawable.bg_snow;break;
	        	case 230:
	        	case 248:
	        	case 260: conditionId = R.drawable.bg_gray;break;
	        }
    	}
    	return conditionId;
    }
    
    /**
     * Uses the same code groups as getWeatherBackground but splits some further: 116 gives
     * weather_mostlycloudy, 119 and 122 give weather_cloudy and 143 gives weather_haze, while 230
     * gives weather_flurries and 248 and 260 give weather_fog. Unlisted or empty codes give
     * weather_sunny.
     */
    public static int getConditionIcon(String code) {
    	if (Const.LOGD) Log.d(Const.TAG, "getConditionIcon: " + code);
    	int conditionId = R.drawable.weather_sunny;
    	if (!TextUtils.isEmpty(code)) {
		    int id = Integer.parseInt(code);
		    switch (id) {
		        case 113: conditionId = R.drawable.weather_sunny;break;
		        case 116: conditionId = R.drawable.weather_mostlycloudy; break;
		        case 119:
		        case 122: conditionId = R.drawable.weather_cloudy; break;
		        case 143: conditionId = R.drawable.weather_haze; break;
		    	case 176:
		    	case 200:
		    	case 263:
		    	case 266:
		    	case 281:
		    	case 284:
		    	case 293:
		    	case 296:
		    	case 299:
		    	case 302:
		    	case 305:
		    	case 308:
		    	case 311:
		    	case 314:
		    	case 353:
		    	case 356:
		    	case 359:
		    	case 362:
		    	case 365:
		    	case 386:
		    	case 389: conditionId = R.drawable.weather_rain; break;
		    	case 179:
		    	case 182:
		    	case 185:
		    	case 227:
		    	case 317:
		    	case 320:
		    	case 323:
		    	case 326:
		    	case 329:
		    	case 332:
		    	case 335:
		    	case 338:
		    	case 350:
		    	case 368:
		    	case 371:
		    	case 374:
		    	case 377:
		    	case 393:
		    	case 395: conditionId = R.drawable.weather_snow; break;
		    	case 230: conditionId = R.drawable.weather_flurries; break;
		    	case 248:
		    	case 260: conditionId = R.drawable.weather_fog; break;
		    }
    	}
    	return conditionId;
    }
    

}
