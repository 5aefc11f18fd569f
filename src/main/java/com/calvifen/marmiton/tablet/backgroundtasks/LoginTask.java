/*
 * Checks a login after the inherited request: an empty data.items means not connected, and a
 * non-empty one means connected, exposed as a Boolean by getContent. The result stays null when no
 * JSON arrived or parsing failed, with the error text in exceptionMsg.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import android.content.Context;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.database.RequestTaskDelegate;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginTask extends RequestTask
{
	private Boolean isConnected = null;

	public LoginTask(Context p_ctx, RequestTaskDelegate d, URL url)
	{
		super(p_ctx, d, url);
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		super.doInBackground(params);

		if (jSon != null)
		{
			try
			{
				JSONArray authentificate = jSon.getJSONObject("data").getJSONArray("items");
				if (authentificate.length() == 0)
					isConnected = false;
				else
					isConnected = true;
			}
			catch (JSONException e)
			{
				exceptionMsg = e.toString();
			}
			catch (Exception e)
			{
				// This broader catch also covers runtime errors raised while reading the response,
				// so they never escape the background step.
				exceptionMsg = e.toString();
			}
		}
		return (null);
	}

	@Override
	public Object getContent()
	{
		return (isConnected);
	}
}
