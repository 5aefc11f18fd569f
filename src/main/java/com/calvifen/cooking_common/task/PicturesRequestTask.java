/*
 * Parses a pictures response into Picture objects, keeping only entries whose name contains
 * "320x480". It also builds a Smart object from data.adServer. Results are read through the
 * getters after the task has run. pictures stays null if jSon is null or if parsing fails before
 * the items array is reached.
 */
package com.calvifen.cooking_common.task;

import android.content.Context;

import com.calvifen.common.object.Smart;
import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.cooking_common.object.Picture;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicturesRequestTask extends RequestTask {
	protected ArrayList<Picture> pictures = null;
	private Smart smart;

	public PicturesRequestTask(Context mContext,
			RequestTaskListener mCallback, URL url) {
		super(mContext, mCallback, url);
	}

	@Override
	protected Void doInBackground(Void... params) {
		super.doInBackground(params);

		if (jSon != null) {
			try {
				JSONObject jData = jSon.getJSONObject("data");
				if (jData != null) {
					JSONObject jsonSmart = jData.getJSONObject("adServer");
					smart = new Smart(jsonSmart);
					JSONArray jItems = jData.getJSONArray("items");
					if (jItems != null) {
						int length = jItems.length();
						this.pictures = new ArrayList<Picture>();
						for (int i = 0; i < length; i++) {
							JSONArray jPictures = jItems.getJSONObject(i)
									.getJSONArray("picture");
							int lengthPicture = jPictures.length();
							for (int j = 0; j < lengthPicture; j++) {
								JSONObject jsonPicture = jPictures
										.getJSONObject(j);
								// Every other size variant of the same picture is skipped. An item
								// without a "picture" array throws and stops the whole loop,
								// leaving earlier matches in the list.
								if (jsonPicture.getString("name").contains(
										"320x480")) {
									this.pictures.add(new Picture(jsonPicture));
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public ArrayList<Picture> getPictures() {
		return pictures;
	}

	public Smart getSmart() {
		return smart;
	}

}
