/*
 * Lets the hosting Context load the next page when an adapter shows its last row.
 */
package com.calvifen.android.world.management.data2;

public interface PaginationContentManager {
	
	public void launchNewPageContent();
}
