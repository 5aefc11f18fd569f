/*
 * Holds one in-app dialog definition read from a JSON object: an identifier, texts for the title,
 * message and three buttons, an image URL, a URL to open, and a start/end date window. The
 * constructor copies every field once through JsonHelper and, apart from equals, the class exposes
 * only getters, so LocalNotifManager reads but never changes an instance. Equality is decided by
 * identifier and window dates alone.
 */
package com.calvifen.common.appsettings.localnotif;

import com.calvifen.common.util.JsonHelper;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

public class LocalNotif implements Serializable {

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
	 * With a null argument every field stays null.
	 */
	public LocalNotif(JSONObject json) {

		if (json != null) {
			id = JsonHelper.getJSONString(json, "id");
			title = JsonHelper.getJSONString(json, "title");
			message = JsonHelper.getJSONString(json, "message");
			okButtonTitle = JsonHelper.getJSONString(json, "okButtonTitle");
			laterButtonTitle = JsonHelper.getJSONString(json, "laterButtonTitle");
			neverButtonTitle = JsonHelper.getJSONString(json, "neverButtonTitle");
			// The JSON keys differ from the field names here: "imageURL" fills imageUrl and "url"
			// fills urlToLaunch.
			imageUrl = JsonHelper.getJSONString(json, "imageURL");
			urlToLaunch = JsonHelper.getJSONString(json, "url");
			startDate = JsonHelper.getJSONCalendar(json, "startDate");
			endDate = JsonHelper.getJSONCalendar(json, "endDate");
		}

	}
	
	/**
	 * Title, message, button texts and URLs are ignored, so a notif whose texts changed but whose
	 * id, startDate and endDate did not is still equal to the old one.
	 */
	@Override
	public boolean equals(Object localNotif) {
		return (localNotif instanceof LocalNotif) && (this.id.equals(((LocalNotif) localNotif).getId())) && (this.startDate.equals(((LocalNotif) localNotif).getStartDate())) && (this.endDate.equals(((LocalNotif) localNotif).getEndDate()));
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

	
}
