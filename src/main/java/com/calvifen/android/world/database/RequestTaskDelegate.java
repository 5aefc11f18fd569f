package com.calvifen.android.world.database;

/**
 * Callback that receives a RequestTask once its background load has finished.
 */
public interface RequestTaskDelegate {

	/**
	 * Interface class to return at the end the ending operation obtaining the thread
	 * param RequestTask to access the parsed file
	 * return None
	 */
	public void endOperation(RequestTask rssReader);
}
