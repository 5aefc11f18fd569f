/*
 * Fetches the identifier of the latest diner. When the response's "error" field is 0, the idDiner
 * of the first element of "result" is kept and returned as a String by getContent. Any other error
 * code, a missing field or an empty array leaves the result null, and parse errors are noted in
 * exceptionMsg.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import android.content.Context;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.database.RequestTaskDelegate;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookLastDinerIdTask extends RequestTask
{
	private String idDiner = null;

	public FacebookLastDinerIdTask(Context _ctx, RequestTaskDelegate d, URL url)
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
				int errorCode = jSon.getInt("error");
				if (errorCode == 0)
				{
					JSONArray result = jSon.getJSONArray("result");
					if (result != null)
						idDiner = result.getJSONObject(0).getString("idDiner");
				}
			}
			catch (JSONException e)
			{
				idDiner = null;
				exceptionMsg = e.toString();
			}
		}
		return (null);
	}

	@Override
	public Object getContent()
	{
		return (idDiner);
	}
}
