/*
 * Sets up GenericListContent for a fixed, unpaginated list of a recipe's videos. The configuration
 * fields and bundle key names are set before the parent's onCreate runs. Because pagination is
 * off, no request is built and no elements are appended later. Tapping a row opens VideoActivity
 * with the chosen video and the remaining ones.
 */
package com.calvifen.marmiton.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvifen.android.world.database.RequestTask;
import com.calvifen.android.world.management.data2.ContentListAdapter2;
import com.calvifen.marmiton.tablet.datas.Video;
import com.calvifen.marmiton.tablet.listadapter.VideoListAdapter;

import java.util.ArrayList;

/**
 * Classe pour afficher une liste de vidéo associé à une recette.
 *
 */
public class AssociatedVideoListContentActivity extends GenericListContent<Video> {

    public static final String BUNDLE_KEY_NAME_FOR_VIDEO_ACTIVITY = "bundleVideoInfo";
    public static final String VIDEO_KEY_IN_BUNDLE_FOR_VIDEO_ACTIVITY = "video";
    public static final String OTHER_VIDEO_KEY_IN_BUNDLE_FOR_VIDEO_ACTIVITY = "other";
    /** The unique identifier for a list of videos */
    public final static String BUNDLE_STRING_VIDEO_ARRAY_IDENTIFIER_KEY = "VideoArray";
    /** Key identifier when retrieving the bundle data concerning videos */
    public final static String BUNDLE_STRING_VIDEOS_IDENTIFIER_KEY = "Videos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These values must be in place before super.onCreate, which runs right after them.
        moreContentFooter = false;
        bundleExtraKeyName = BUNDLE_STRING_VIDEOS_IDENTIFIER_KEY;
        bundleExtraContentKeyName = BUNDLE_STRING_VIDEO_ARRAY_IDENTIFIER_KEY;
        noContentMsg = getString(R.string.recipe_no_associated_video);
        hasPaginationSystem = false;
        super.onCreate(savedInstanceState);
        getListView().setDividerHeight(0);
    }

    @Override
    protected void getExtraContent(Bundle b) {

    }

    @Override
    protected RequestTask getRequest() {
        // No request is built, because the list is never extended.
        return null;
    }

    @Override
    protected ContentListAdapter2<Video> getArrayListAdapter(
            ArrayList<Video> elements) {
        return new VideoListAdapter(this, R.layout.video_cell, elements, true);
    }

    @Override
    protected void addElementToAdapter(ArrayList<Video> _elements) {

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ListAdapter lAdapter = l.getAdapter();
        // Clicks are handled only when the ListView's adapter is a VideoListAdapter; otherwise the
        // tap is ignored.
        if (lAdapter instanceof VideoListAdapter) {
            super.onListItemClick(l, v, position, id);
            Video video = listAdapter.getItem(position);
            Intent i = new Intent(this, VideoActivity.class);
            Bundle b = new Bundle();
            b.putParcelable(VIDEO_KEY_IN_BUNDLE_FOR_VIDEO_ACTIVITY, video);
            // The other videos exclude the tapped one, so VideoActivity gets it once as the main
            // video and the rest as the "other" list.
            ArrayList<Video> videos = ((VideoListAdapter)listAdapter).getVideosExcept(video);
            b.putParcelableArrayList(OTHER_VIDEO_KEY_IN_BUNDLE_FOR_VIDEO_ACTIVITY, videos);
            // Both entries travel inside one nested Bundle stored under a single intent extra.
            i.putExtra(BUNDLE_KEY_NAME_FOR_VIDEO_ACTIVITY, b);
            startActivity(i);
        }
    }

}
