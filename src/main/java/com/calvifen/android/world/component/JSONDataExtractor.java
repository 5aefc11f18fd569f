/*
 * Reads a single value from a JSONObject and returns a fallback instead of throwing, so callers
 * can parse loosely shaped responses field by field.
 */
package com.calvifen.android.world.component;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONDataExtractor {

    /**
     * Returns null when the object or key is null, the key is missing, or the value's text is
     * empty or "null" in any letter case.
     */
    public static String getJSONStringData(final JSONObject jsonObj, final String key){
        String res = null;
        if(jsonObj!=null && key!=null){
            try{
                res = jsonObj.getString(key);
                if (key==null || res.equalsIgnoreCase("null")||res.equalsIgnoreCase("")){
                    res=null;
                }
            } catch (JSONException ignored) {
            }
        }
        return res;
    }

    /**
     * Returns null when the object or key is null, and 0 when the key is missing or its value
     * cannot be read as an int. Callers can therefore tell bad input from a missing field.
     */
    public static Integer getJSONIntData(final JSONObject jsonObj, final String key){
        Integer res = null;
        if(jsonObj!=null&&key!=null){
            try{
                res = jsonObj.getInt(key);
                if (key==null || res==null){
                    res =0;
                }
            } catch (JSONException ignored) {
                res = 0;
            }
        }
        return res;
    }
}
