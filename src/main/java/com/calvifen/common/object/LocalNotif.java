/*
 * Holds one local notification read from a JSON object: an id, display texts, three button labels,
 * an image URL, a URL to open, and a start and end date, all exposed through read-only getters.
 * Equality depends only on the id and the two dates.
 */
package com.calvifen.common.object;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Local Notification
 */
public class LocalNotif extends AbstractObject implements Serializable {

    private static final long serialVersionUID = -5349823110872640733L;

    private String id;

    private String title;
    private String message;
    private String okButtonTitle;
    private String laterButtonTitle;
    private String neverButtonTitle;
    private String imageUrl;
    private String urlToLaunch;

    private Calendar startDate;
    private Calendar endDate;


    /**
     * A null object leaves every field null; otherwise each field is read through the inherited
     * JSON helpers. The image and launch URLs come from the keys imageURL and url, not from the
     * field names.
     */
    public LocalNotif(JSONObject obj) {
        if (obj != null) {
            id = getJSONStringData(obj, "id");

            title = getJSONStringData(obj, "title");
            message = getJSONStringData(obj, "message");

            okButtonTitle = getJSONStringData(obj, "okButtonTitle");
            laterButtonTitle = getJSONStringData(obj, "laterButtonTitle");
            neverButtonTitle = getJSONStringData(obj, "neverButtonTitle");

            imageUrl = getJSONStringData(obj, "imageURL");

            urlToLaunch = getJSONStringData(obj, "url");

            // The inherited formatDate turns both dates from their JSON strings into Calendar
            // values.
            startDate = formatDate(getJSONStringData(obj, "startDate"));
            endDate = formatDate(getJSONStringData(obj, "endDate"));
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getOkButtonTitle() {
        return okButtonTitle;
    }

    public String getLaterButtonTitle() {
        return laterButtonTitle;
    }

    public String getNeverButtonTitle() {
        return neverButtonTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public String getUrlToLaunch() {
        return urlToLaunch;
    }


    /**
     * Two notifications with the same id and dates count as equal even when their texts, buttons
     * or URLs differ.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof LocalNotif && id
                .equals(((LocalNotif) o).getId()) && startDate
                .equals(((LocalNotif) o).getStartDate()) && endDate
                .equals(((LocalNotif) o).getEndDate());
    }
}
