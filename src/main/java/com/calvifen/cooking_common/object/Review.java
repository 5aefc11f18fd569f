/*
 * Holds a recipe review read from JSON. A missing rating becomes 0, and a missing or unreadable
 * publication date becomes the epoch rather than null.
 */
package com.calvifen.cooking_common.object;

import com.calvifen.common.object.AbstractObject;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * A reader's review of a recipe.
 */
public class Review extends AbstractObject implements Serializable {

    private static final long serialVersionUID = 2316587024417370345L;

    private int rating;
    private String text;
    private String author;
    private Calendar published;

    public Review(JSONObject json) {
        rating = getJSONIntData(json, "rating");
        text = getJSONStringData(json, "text");
        author = getJSONStringData(json, "author");
        // The date is read only in the web services' yyyy-MM-dd'T'HH:mm:ss form; any other form
        // also gives the epoch.
        published = formatDate(getJSONStringData(json, "published"));
    }
}
