/*
 * Callback an Activity implements to load the next page of list content.
 */
package com.calvifen.android.world.management.data;

@SuppressWarnings("javadoc")
public interface PaginationContentManager {
	
	public void launchNewPageContent();
}
