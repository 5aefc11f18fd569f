package com.calvifen.common.util;

import com.calvifen.android.world.component.JSONDataExtractor;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Static lenient readers of JSON values: a missing or bad value gives null for strings and dates,
 * 0 for numbers.
 */
public class JsonHelper {

    /** The date format of the web services, local time with no zone. */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public static String getJSONString(JSONObject json, String key) {
        return JSONDataExtractor.getJSONStringData(json, key);
    }

    public static int getJSONInt(JSONObject json, String key) {
        Integer value = JSONDataExtractor.getJSONIntData(json, key);
        // A missing or non-numeric value gives 0, not null.
        return value != null ? value : 0;
    }

    public static long getJSONLong(JSONObject json, String key) {
        // A null object or key gives 0; optLong also gives 0 for a missing or non-numeric value.
        return json != null && key != null ? json.optLong(key, 0) : 0;
    }

    public static Calendar getJSONCalendar(JSONObject json, String key) {
        return parseCalendar(getJSONString(json, key));
    }

    public static Calendar parseCalendar(String date) {
        // Null or unparsable text gives null, never an exception.
        if (date == null) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            // Locale.US keeps the digits ASCII on any device; with no zone in the text, 10:00:00
            // is read as 10:00 in the device zone. A new format per call shares no parser state
            // between threads.
            calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
}
