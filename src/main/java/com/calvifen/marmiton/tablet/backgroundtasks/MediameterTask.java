/*
 * Sends a request to the given URL with no context or delegate and discards the answer, since
 * getContent always returns null. targetURL is set again after the superclass constructor runs.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import com.calvifen.android.world.database.RequestTask;

import java.net.URL;

public class MediameterTask extends RequestTask
{
	public MediameterTask(URL url)
	{
		super(null, null, url);

		targetURL = url;
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		super.doInBackground(params);
		return (null);
	}

	@Override
	public Object getContent()
	{
		return (null);
	}
}
