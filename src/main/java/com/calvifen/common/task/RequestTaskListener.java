package com.calvifen.common.task;

/**
 * Listener interface, implemented by classes which want to know when the request task is done.<br> 
 * */
public interface RequestTaskListener {
	/**
	 * Receives the finished task, on the main thread, whether the request succeeded or failed.
	 */
	public void onTaskEnd(RequestTask task);
}
