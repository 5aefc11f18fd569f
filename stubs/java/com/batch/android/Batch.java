/*
 * Stand-in for the Batch push SDK (a push and engagement service that can't be reached here).
 * It keeps which activities are started with it and the user profile that the app fills in.
 */
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

public final class Batch {

    /** Extra that marks an intent as a push delivered by Batch. */
    public static final String PUSH_EXTRA = "com.batch";

    private static final BatchUserProfile userProfile = new BatchUserProfile();
    private static Activity startedActivity;

    private Batch() {
    }

    public static void onStart(Activity activity) {
        startedActivity = activity;
    }

    public static void onStop(Activity activity) {
        if (startedActivity == activity) {
            startedActivity = null;
        }
    }

    public static void onDestroy(Activity activity) {
        onStop(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        activity.setIntent(intent);
    }

    /** The profile exists once an activity has started Batch, as with the real SDK. */
    public static BatchUserProfile getUserProfile() {
        return startedActivity != null ? userProfile : null;
    }

    public static final class Push {
        private Push() {
        }

        public static boolean isBatchPush(Intent intent) {
            return intent != null && intent.hasExtra(PUSH_EXTRA);
        }
    }
}
