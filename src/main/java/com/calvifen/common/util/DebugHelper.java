package com.calvifen.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Tells a debuggable build from a release one.
 */
public class DebugHelper {

    public static boolean isDebugBuild(Context context) {
        // The android:debuggable flag of the installed package, not a compile-time constant.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
