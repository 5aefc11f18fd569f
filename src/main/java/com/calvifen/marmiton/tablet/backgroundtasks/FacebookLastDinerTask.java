/*
 * Reads the latest diner's details from the "result" object into a DinerInformation holder, which
 * getContent returns. Each field is parsed in its own try block, so a missing field falls back to
 * its default (null or 0) while the others are still filled. exceptionMsg keeps only the last
 * error.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import android.content.Context;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.database.RequestTaskDelegate;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLastDinerTask extends RequestTask
{
	private DinerInformation dI = null;

	public FacebookLastDinerTask(Context _ctx, RequestTaskDelegate d, URL url)
	{
		super(_ctx, d, url);
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		super.doInBackground(params);

		if (jSon != null)
		{
			try
			{
				JSONObject obj = jSon.getJSONObject("result");
				// dI is created only once "result" has been read, so getContent returns null when
				// that object is missing or no JSON came back.
				dI = new DinerInformation();
				try
				{
					dI.name = obj.getString("nom");
				}
				catch (JSONException e)
				{
					dI.name = null;
					exceptionMsg = e.toString();
				}
				try
				{
					dI.timestamp = obj.getLong("date_timestamp");
				}
				catch (JSONException e)
				{
					dI.timestamp = 0;
					exceptionMsg = e.toString();
				}
				try
				{
					JSONArray arrayF = obj.getJSONArray("invites");
					// nbFriends is the number of entries in "invites": three invitees give 3, and
					// a missing array gives 0 through the catch below.
					dI.nbFriends = (arrayF != null ? arrayF.length() : 0);
				}
				catch (JSONException e)
				{
					dI.nbFriends = 0;
					exceptionMsg = e.toString();
				}
				try
				{
					dI.idDiner = obj.getString("idDiner");
				}
				catch (JSONException e)
				{
					dI.idDiner = null;
					exceptionMsg = e.toString();
				}
			}
			catch (JSONException e)
			{
				exceptionMsg = e.getMessage();
			}
		}
		return (null);
	}

	@Override
	public Object getContent()
	{
		return (dI);
	}

	/**
	 * A plain holder with public fields. Its defaults match the values used when a field is
	 * missing from the response.
	 */
	public static class DinerInformation
	{
		public String name = null;
		public long timestamp = 0;
		public int nbFriends = 0;
		public String idDiner = null;
	}
}
