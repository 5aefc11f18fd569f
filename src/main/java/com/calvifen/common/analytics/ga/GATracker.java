package com.calvifen.common.analytics.ga;

import com.calvifen.common.ga.AnalyticsTracker;

/**
 * The library's Analytics tracker under its analytics package name.
 */
public class GATracker extends AnalyticsTracker {
}
