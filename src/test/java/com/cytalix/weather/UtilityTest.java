/*
 * Checks Utility's screen-free helpers: reading a tag's text from a parsed XML element, turning
 * forecast dates into day names, and choosing a background and an icon from a weather code.
 */
package com.cytalix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void getTagValueReadsFirstTextOrNull() throws Exception {
        Element entry = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
                "<result><areaName>Paris</areaName><region/></result>".getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
        assertEquals("Paris", Utility.getTagValue(entry, "areaName"));
        // An empty tag has no text child and gives null, the same as a tag that isn't there at
        // all.
        assertNull(Utility.getTagValue(entry, "region"));
        assertNull(Utility.getTagValue(entry, "country"));
    }

    @Test
    public void convertToDayNameNamesDatesOnly() {
        assertEquals("Mon", Utility.convertToDayName("2026-12-14"));
        // A value that is already a day name comes back unchanged, so converted rows can be passed
        // through again.
        assertEquals("Mon", Utility.convertToDayName("Mon"));
    }

    @Test
    public void codesPickBackgroundAndIconByGroup() {
        // The three arrays pair up by index. An unknown code and the empty string fall back to
        // bg_clear and weather_sunny. Several codes share a background but not an icon: 116 and
        // 122 both give bg_cloudy, with different icons.
        String[] codes = {"113", "116", "122", "143", "296", "326", "230", "248", "999", ""};
        int[] backgrounds = {R.drawable.bg_clear, R.drawable.bg_cloudy, R.drawable.bg_cloudy, R.drawable.bg_cloudy,
                R.drawable.bg_rainy, R.drawable.bg_snow, R.drawable.bg_gray, R.drawable.bg_gray, R.drawable.bg_clear,
                R.drawable.bg_clear};
        int[] icons = {R.drawable.weather_sunny, R.drawable.weather_mostlycloudy, R.drawable.weather_cloudy,
                R.drawable.weather_haze, R.drawable.weather_rain, R.drawable.weather_snow, R.drawable.weather_flurries,
                R.drawable.weather_fog, R.drawable.weather_sunny, R.drawable.weather_sunny};
        for (int i = 0; i < codes.length; i++) {
            // The code is the failure message, so a failing case names itself.
            assertEquals(codes[i], backgrounds[i], Utility.getWeatherBackground(codes[i]));
            assertEquals(codes[i], icons[i], Utility.getConditionIcon(codes[i]));
        }
    }
}
