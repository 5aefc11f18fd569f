/*
 * Tests VideoActivity. The first test opens a video from the intent produced by
 * RecipeActivityTest's open, tab and tap helpers for recipe "1", its "Videos" tab and first row.
 * It then checks playback position across a pause, switching videos from the grid and the share
 * menu items. The second test builds the intent's bundle by hand for a video whose HD address is
 * empty. It also starts the activity with no extras at all.
 */
package com.calvifen.marmiton.tablet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvifen.marmiton.tablet.datas.Video;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest extends StubTest {

    /**
     * The position set by seekTo(42) must still read 42 after a pause and resume. Tapping the
     * grid's first item plays that video, and the grid's first slot then holds the video that was
     * playing before.
     */
    @Test
    public void aVideoPlaysAndTheGridSwitchesToAnother() throws Exception {
        Intent intent = RecipeActivityTest.tap((ListActivity) RecipeActivityTest.tab(RecipeActivityTest.open("1"), "Videos"), 0);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity activity = controller.get();
        VideoView video = (VideoView) activity.findViewById(R.id.VideoView);
        ShadowVideoView player = shadowOf(video);
        assertEquals("Tomato soup in video", ((TextView) activity.findViewById(R.id.VideoTitle)).getText().toString());
        // The player is given the video's HD address when one is present.
        assertEquals("http://m.cooking-site.example/videos/soup_hd.mp4", player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        video.seekTo(42);
        controller.pause().resume();
        assertEquals(42, video.getCurrentPosition());

        GridView others = (GridView) activity.findViewById(R.id.video_gridview);
        // The clicked view comes from getView because no layout pass has created the grid's cells.
        others.performItemClick(others.getAdapter().getView(0, null, others), 0, 0);
        assertEquals("Peeling tomatoes", ((TextView) activity.findViewById(R.id.VideoTitle)).getText().toString());
        assertEquals("http://m.cooking-site.example/videos/peel_hd.mp4", player.getVideoURIString());
        // Checks that the tapped slot now holds the previously playing video, so the two videos
        // have traded places.
        assertEquals("Tomato soup in video", ((com.calvifen.marmiton.tablet.datas.Video) others.getAdapter().getItem(0)).getTitle());

        shadowOf(activity).clickMenuItem(R.id.video_action_bar_email);
        // The started activity carries the mail intent as its EXTRA_INTENT, and the mail subject
        // is the title of the video now playing.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Peeling tomatoes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(activity).clickMenuItem(R.id.video_action_bar_facebook);
        // The facebook item reports success only through a toast that can arrive later, so the
        // test runs the looper until that exact text is the latest toast.
        waitFor(() -> RecipeActivityTest.getString(R.string.facebook_share_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aVideoWithoutAnHdAddressResumesOnItsSdOne() throws Exception {
        // Builds the video from the JSON keys its constructor reads; hdURL is empty and sdURL
        // holds the only playable address.
        Video sdOnly = new Video(new JSONObject().put("guid", "vid-9").put("title", "Knife skills").put("text", "")
                .put("hdURL", "").put("sdURL", "http://m.cooking-site.example/videos/knife_sd.mp4")
                .put("hdPosterURL", "").put("sdPosterURL", "").put("difficulty", 1).put("duration", 60)
                .put("thumbnail", "").put("pagedURL", ""));
        Bundle info = new Bundle();
        info.putParcelable("video", sdOnly);
        info.putParcelableArrayList("other", new ArrayList<Video>());
        // The activity reads one bundle under this key, with the played video at "video" and the
        // grid's videos at "other", here an empty list.
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra(AssociatedVideoListContentActivity.BUNDLE_KEY_NAME_FOR_VIDEO_ACTIVITY, info)).setup();
        ShadowVideoView player = shadowOf((VideoView) controller.get().findViewById(R.id.VideoView));
        assertEquals("http://m.cooking-site.example/videos/knife_sd.mp4", player.getVideoURIString());
        // The SD address must also survive a pause and resume, not only the first start.
        controller.pause().resume();
        assertEquals("http://m.cooking-site.example/videos/knife_sd.mp4", player.getVideoURIString());

        // This line has no assertion: the test fails here only if starting, pausing or resuming
        // without extras throws.
        Robolectric.buildActivity(VideoActivity.class).setup().pause().resume();
    }
}
