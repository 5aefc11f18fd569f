package com.calvifen.common.object;

import com.calvifen.android.world.component.JSONDataExtractor;
import com.calvifen.common.util.JsonHelper;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * Base of the JSON models: lenient readers that never throw on a missing or bad value.
 */
public abstract class AbstractObject {

    protected String getJSONStringData(JSONObject json, String key) {
        return JSONDataExtractor.getJSONStringData(json, key);
    }

    /**
     * A missing or non-numeric value gives 0, so a real 0 cannot be told from an absent one.
     */
    protected int getJSONIntData(JSONObject json, String key) {
        return JsonHelper.getJSONInt(json, key);
    }

    protected long getJSONLongData(JSONObject json, String key) {
        return JsonHelper.getJSONLong(json, key);
    }

    protected boolean getJSONBooleanData(JSONObject json, String key, boolean defaultValue) {
        // A null object gives the default; optBoolean also falls back to it for a missing or
        // non-boolean value.
        return json != null ? json.optBoolean(key, defaultValue) : defaultValue;
    }

    /**
     * Never null: a missing or unreadable date gives the epoch.
     */
    protected Calendar formatDate(String date) {
        Calendar calendar = JsonHelper.parseCalendar(date);
        // parseCalendar gives null for a null or unparsable date; 0 ms since the epoch replaces it
        // so callers never test for null.
        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);
        }
        return calendar;
    }
}
