/*
 * Callback the album adapter fires when the row near the list end is requested.
 */
package com.calvifen.common.adapter.listener;

public interface AlbumAdapterScrollListener {

	public void onScrollToBottom();
}
