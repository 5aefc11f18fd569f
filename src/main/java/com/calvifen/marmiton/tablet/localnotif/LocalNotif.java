package com.calvifen.marmiton.tablet.localnotif;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * This object is an abstraction of a Notification.
 */
public class LocalNotif extends AbstractObject implements Serializable
{
    /**
     * Serializable
     */
    private static final long serialVersionUID = -5349823110872640733L;

    /**
     * Every field stays null when the constructor is given a null JSON object.
     */
    private String message, title, id,
                   okButtonTitle, laterButtonTitle,
                   neverButtonTitle, imageUrl, urlToLaunch;

    private Calendar startDate, endDate;

    /**
     * Local Notification Constructor
     * @param jsonLN JSON description of the notification
     */
    public LocalNotif(JSONObject jsonLN)
    {
        // With null input nothing is set, and equals would then throw on the null id.
        if(jsonLN != null)
        {
            this.id = getJSONStringData(jsonLN, "id");
            this.title = getJSONStringData(jsonLN, "title");
            this.message = getJSONStringData(jsonLN, "message");

            this.okButtonTitle = getJSONStringData(jsonLN, "okButtonTitle");
            this.laterButtonTitle = getJSONStringData(jsonLN, "laterButtonTitle");
            this.neverButtonTitle = getJSONStringData(jsonLN, "neverButtonTitle");
            this.imageUrl = getJSONStringData(jsonLN, "imageURL");

            this.urlToLaunch = getJSONStringData(jsonLN, "url");

            // Both dates are parsed through formatDate; if either ends up null, equals throws.
            this.startDate = formatDate(getJSONStringData(jsonLN, "startDate"));
            this.endDate = formatDate(getJSONStringData(jsonLN, "endDate"));
        }
    }

    /**
     * get a notification unique id
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * Get notification title
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get notification body message
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Get notification button ok title
     * @return okButtonTitle
     */
    public String getOkButtonTitle() {
        return okButtonTitle;
    }

    /**
     * Get notification button Later title
     * @return laterButtonTitle
     */
    public String getLaterButtonTitle() {
        return laterButtonTitle;
    }

    /**
     * Get notification button never title
     * @return neverButtonTitle
     */
    public String getNeverButtonTitle() {
        return neverButtonTitle;
    }

    /**
     * Get Image url
     * @return imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * get Start date of the notification
     * @return startDate
     */
    public Calendar getStartDate() {
        return startDate;
    }

    /**
     * get End date of the notification
     * @return endDate
     */
    public Calendar getEndDate() {
        return endDate;
    }

    /**
     * get url to launch if user click on button
     * @return urlToLaunch
     */
    public String getUrlToLaunch() {
        return urlToLaunch;
    }

    /**
     * Two notifications are equal when their id, start date and end date all match; titles and
     * messages are ignored. hashCode is not overridden to match.
     */
    @Override
    public boolean equals(Object localNotif) {
        return localNotif instanceof  LocalNotif
                && id.equals(((LocalNotif)localNotif).getId())
                && startDate.equals(((LocalNotif)localNotif).getStartDate())
                && endDate.equals(((LocalNotif)localNotif).getEndDate());
    }

}
