package com.calvifen.marmiton.tablet;

import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The host's tab host: Robolectric's keeps the tabs in a list of its own and lacks clearAllTabs,
 * which the history screen calls before it rebuilds its tabs.
 */
@Implements(TabHost.class)
public class ShadowClearableTabHost extends ShadowTabHost {

    /**
     * Replaces TabHost.clearAllTabs for tests that run with this shadow, so the history screen can
     * rebuild its tabs without throwing.
     */
    @Implementation
    protected void clearAllTabs() {
        // Empties the shadow's own tab list, which is what it reports back. The field is looked up
        // by the name "tabSpecs", so if Robolectric renames that field this call fails at run
        // time.
        ReflectionHelpers.<List<TabHost.TabSpec>>getField(this, "tabSpecs").clear();
    }
}
