/*
 * Shares a screen's title, URL and thumbnail on Facebook together with the app's fixed
 * description, through one instance kept for the current activity. A screen supplies its content
 * by implementing FacebookSharer.
 */
package com.calvifen.marmiton.tablet.common;

import android.app.Activity;

import com.calvifen.android.world.component.FacebookAction;
import com.calvifen.marmiton.tablet.R;

/**
 * Shares the content of the current screen on Facebook.
 */
public class SocialSharing {

    private static SocialSharing instance;

    private final Activity activity;

    /**
     * The content shared by a screen.
     */
    public interface FacebookSharer {
        String getFacebookSharerTitle();

        String getFacebookSharerURL();

        String getFacebookSharerThumbnail();
    }

    private SocialSharing(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a new instance whenever the activity differs from the held one, so sharing runs with
     * the activity last passed in; freeInstance drops it.
     */
    public static SocialSharing getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new SocialSharing(activity);
        }
        return instance;
    }

    public static void freeInstance() {
        instance = null;
    }

    public void shareFacebookContent(FacebookSharer sharer) {
        // The description comes from the app's strings, not from the sharer.
        FacebookAction.putShare(activity, sharer.getFacebookSharerTitle(),
                activity.getString(R.string.facebook_share_description),
                sharer.getFacebookSharerURL(), sharer.getFacebookSharerThumbnail());
    }
}
