/*
 * Downloads a page of advice entries. The inherited request fills jSon, then each element of
 * data.items is turned into an Advice, and data.totalItems is stored in the inherited totalItems
 * field. getContent returns the list, or null when no JSON arrived or parsing failed before the
 * list was created.
 */
package com.calvifen.marmiton.tablet.backgroundtasks;

import android.content.Context;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.database.RequestTaskDelegate;
import com.calvifen.marmiton.tablet.datas.Advice;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CommentListTask extends RequestTask
{
	protected ArrayList<Advice> advices = null;

	public CommentListTask(Context _ctx, RequestTaskDelegate d, URL url)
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
				JSONArray jAdviceArray = jSon.getJSONObject("data").getJSONArray("items");
				totalItems = jSon.getJSONObject("data").getInt("totalItems");
				if (jAdviceArray != null)
				{
					// A JSONException partway through the loop is caught below and leaves a
					// partial list: a failure at index 3 keeps entries 0 to 2, and the error text
					// goes to exceptionMsg.
					advices = new ArrayList<Advice>();

					int nbElement = jAdviceArray.length();
					for (int i = 0; i < nbElement; i++)
						advices.add(new Advice(jAdviceArray.getJSONObject(i)));
				}
			}
			catch (JSONException e)
			{
				exceptionMsg = e.toString();
			}
		}
		return (null);
	}

	@Override
	public Object getContent()
	{
		return (advices);
	}
}
