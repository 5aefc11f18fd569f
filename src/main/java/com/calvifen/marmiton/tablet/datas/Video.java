package com.calvifen.marmiton.tablet.datas;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.android.world.converter.AufConverter;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class Video.
 */
public class Video implements Parcelable {

	/** The id. */
	private String id = null;
	
	/** The title. */
	private String title = null;
	
	/** The date. */
	private Date date = null;
	
	/** The date time. */
	private long dateTime = 0;
	
	/** The summary. */
	private String summary = null;
	
	/** The video url in hd. */
	private String videoURLInHD = null;
	
	/** The video url in sd. */
	private String videoURLInSD = null;
	
	/** The poster picture in hd. */
	private String posterPictureInHD = null;
	
	/** The poster picture in sd. */
	private String posterPictureInSD = null;
	
	/** The difficulty. */
	private String difficulty = null;
	
	/** The theme. */
	private String theme = null;
	
	/** The time. */
	private int time = 0;
	
	private String thumbnailUrl = null;
	
	private String documentUrl = null;

	public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
		public Video createFromParcel(Parcel source) {
			return new Video(source);
		}

		public Video[] newArray(int size) {
			return new Video[size];
		}
	};

	/**
	 * Instantiates a new video.
	 * 
	 * @param parcel
	 *            the parcel
	 */
	public Video(Parcel parcel) {
		id = parcel.readString();
		title = parcel.readString();
		dateTime = parcel.readLong();
		// A parcel date of 0 becomes the epoch rather than null.
		date = new Date(dateTime);
		summary = parcel.readString();
		videoURLInHD = parcel.readString();
		videoURLInSD = parcel.readString();
		posterPictureInHD = parcel.readString();
		posterPictureInSD = parcel.readString();
		difficulty = parcel.readString();
		theme = parcel.readString();
		time = parcel.readInt();
		thumbnailUrl = parcel.readString();
		documentUrl = parcel.readString();
	}

	/**
	 * Instantiates a new video.
	 * 
	 * @param jSon
	 *            the j son
	 */
	public Video(JSONObject jSon) {
		try {
			if (jSon != null) {
				id = jSon.getString("guid");

				title = jSon.getString("title");
				
				// date is always null here, so dateTime stays 0 and a parceled copy gets the epoch
				// as its date.
				date = null;
				if (date != null)
					dateTime = date.getTime();

				summary = jSon.getString("text");
				videoURLInHD = jSon.getString("hdURL");
				videoURLInSD = jSon.getString("sdURL");

				posterPictureInHD = jSon.getString("hdPosterURL");
				posterPictureInSD = jSon.getString("sdPosterURL");

				difficulty = jSon.getString("difficulty");
				theme = null;
				// Stored in seconds, as getTime formats it with formatTimeInSecToString.
				time = jSon.getInt("duration");
				thumbnailUrl = jSon.getString("thumbnail");
				documentUrl = jSon.getString("pagedURL");
			} else {
				id = null;
				title = null;
				date = null;
				summary = null;
				videoURLInHD = null;
				videoURLInSD = null;

				posterPictureInHD = null;
				posterPictureInSD = null;

				difficulty = null;
				theme = null;
				thumbnailUrl = null;
				documentUrl = null;
			}
		} catch (JSONException e) {
			id = null;
			title = null;
			date = null;
			summary = null;
			videoURLInHD = null;
			videoURLInSD = null;

			posterPictureInHD = null;
			posterPictureInSD = null;

			difficulty = null;
			theme = null;
			thumbnailUrl = null;
			documentUrl = null;
		}
	}

	/**
	 * Equals.
	 * 
	 * @param v
	 *            the v
	 * @return true, if successful
	 */
	public boolean equals(Video v) {
		// Compares ids ignoring case. It throws if this id is null, which happens after a failed
		// parse. Like RecipeCategory, it overloads rather than overrides equals.
		return (this == v) ? true : id.equalsIgnoreCase(v.id);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in Video(Parcel) field for field; changing one
		// without the other corrupts unparceling.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeLong(dateTime);
		dest.writeString(summary);
		dest.writeString(videoURLInHD);
		dest.writeString(videoURLInSD);

		dest.writeString(posterPictureInHD);
		dest.writeString(posterPictureInSD);

		dest.writeString(difficulty);
		dest.writeString(theme);
		dest.writeInt(time);
		dest.writeString(thumbnailUrl);
		dest.writeString(documentUrl);
	}

	/**
	 * Gets the title.
	 * 
	 * @return the title
	 */
	public String getTitle() {
		// The getters return an empty string instead of null, so callers need not check for null.
		return title == null ? new String() : new String(title);
	}

	/**
	 * Gets the summary.
	 * 
	 * @return the summary
	 */
	public String getSummary() {
		return summary == null ? new String() : new String(summary);
	}

	/**
	 * Gets the time.
	 * 
	 * @return the time
	 */
	public String getTime() {
		return AufConverter.formatTimeInSecToString(time);
	}

	/**
	 * Gets the theme.
	 * 
	 * @return the theme
	 */
	public String getTheme() {
		return theme == null ? new String() : new String(theme);
	}

	/**
	 * Gets the poster sdurl.
	 * 
	 * @return the poster sdurl
	 */
	public String getPosterSDURL() {
		return posterPictureInSD == null ? new String() : new String(
				posterPictureInSD);
	}

	/**
	 * Gets the poster hdurl.
	 * 
	 * @return the poster hdurl
	 */
	public String getPosterHDURL() {
		return posterPictureInHD == null ? new String() : new String(
				posterPictureInHD);
	}

	/**
	 * Gets the identifier.
	 * 
	 * @return the identifier
	 */
	public String getIdentifier() {
		// Unlike the other getters, there is no null fallback, so this throws when id is null.
		return new String(id);
	}

	/**
	 * Gets the video hdurl.
	 * 
	 * @return the video hdurl
	 */
	public String getVideoHDURL() {
		return videoURLInHD == null ? new String() : new String(videoURLInHD);
	}

	/**
	 * Gets the video sdurl.
	 * 
	 * @return the video sdurl
	 */
	public String getVideoSDURL() {
		return videoURLInSD == null ? new String() : new String(videoURLInSD);
	}

	/**
	 * Get the thumbnail's URL
	 * @return the thumbnail url
	 */
	public String getThumbnailUrl() {
		return thumbnailUrl == null ? new String() : new String(thumbnailUrl);
	}

	/**
	 * Get the document URL of the website
	 * @return the document url
	 */
	public String getDocumentUrl() {
		return documentUrl == null ? new String() : new String(documentUrl);
	}
}
