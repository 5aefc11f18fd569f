package com.calvifen.common.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.calvifen.common.R;

public class StackAbstractAppWidgetProvider extends AppWidgetProvider {
    /**
     * A subclass of appwidgetProvider implements this class
     */
    protected static Class<?> appWidgetProviderClass;
    /**
     * A subclass of appwidgetProvider implements this class
     */
    protected static Class<?> stackIntentClass;

    private static final String REFRESH_ACTION = "com.calvifen.common.widget.stackwidget.REFRESH_ACTION";
    private static final String REFRESH_ID = "com.calvifen.common.widget.stackwidget.WIDGET_ID";
    public static final String STACK_CLICK_ACTION = "com.calvifen.common.widget.stackwidget.STACK_CLICK_ACTION";
    public static final String EXTRA_ITEM = "com.calvifen.common.widget.stackwidget.EXTRA_ITEM";

    /**
     * Subclasses must override this method in order to start the appropriate activity according to position and item.
     */
    public void onStackClick(Context context, Intent intent) {
        // Base behaviour fails fast so a subclass that leaves this unimplemented is noticed on the
        // first item tap.
        throw new UnsupportedOperationException("Required method onStackClick was not overridden");
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction() != null) {
            final String action = intent.getAction();
            switch (action) {
                case StackAbstractAppWidgetProvider.STACK_CLICK_ACTION:
                    final Bundle bundle = intent.getExtras();
                    if (bundle != null && context != null) {
                        onStackClick(context, intent);
                    }
                    break;
                case StackAbstractAppWidgetProvider.REFRESH_ACTION:
                    // A missing extra falls back to widget id 0.
                    int mAppWidgetId = intent.getIntExtra(StackAbstractAppWidgetProvider.REFRESH_ID, 0);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    if (appWidgetManager != null) {
                        appWidgetManager.notifyAppWidgetViewDataChanged(mAppWidgetId, R.id.stack_view);
                    }
                    break;
                default:
                    super.onReceive(context, intent);
                    break;
            }
        }
    }

    public static RemoteViews buildRemoteViews(Context context, int appWidgetId) {

        if(stackIntentClass==null){
            throw new UnsupportedOperationException("Required variable stackIntentClass was not overridden");
        }

        // Set up the intent that starts the RemoteViewsService, which will
        // provide the views for this collection.
        Intent intent = new Intent(context, stackIntentClass);
        // Add the app widget ID to the intent extras.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Writing the extras into the data URI makes the intent unique per widget id; without it
        // the system would reuse one adapter for every widget.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // Instantiate the RemoteViews object for the App Widget layout.
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.widget_stack_layout);
        // Set up the RemoteViews object to use a RemoteViews adapter.
        // This adapter connects
        // to a RemoteViewsService  through the specified intent.
        // This is how you populate the data.
        rv.setRemoteAdapter(appWidgetId, R.id.stack_view, intent);
        // The empty view is displayed when the collection has no items.
        // It should be in the same layout used to instantiate the RemoteViews
        // object above.

        rv.setEmptyView(R.id.stack_view, R.id.empty_view);
        // Here we setup the intent which points to this widget provider
        // to refresh the collection.
        Intent intentRefresh = new Intent(context, appWidgetProviderClass);
        // Set the action for the intent.
        // When the user touches the refresh view, it has the effect of
        // broadcasting REFRESH_ACTION.

        intentRefresh.setAction(REFRESH_ACTION);
        intentRefresh.putExtra(REFRESH_ID, appWidgetId);

        // The widget id is the request code, so each widget keeps its own refresh PendingIntent
        // and its own id extra.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intentRefresh,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.refresh_view, refreshPendingIntent);

        Intent stackIntent = new Intent(context, appWidgetProviderClass);
        stackIntent.setAction(STACK_CLICK_ACTION);
        stackIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        stackIntent.setData(Uri.parse(stackIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // This changes the data URI of the already-registered adapter intent, which has no effect
        // on rv.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent stackPendingIntent = PendingIntent.getBroadcast(context, 0, stackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The template is merged with the fill-in intent set on each item, so item extras such as
        // EXTRA_ITEM arrive in onStackClick.
        rv.setPendingIntentTemplate(R.id.stack_view, stackPendingIntent);

        return rv;
    }

    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        RemoteViews views = buildRemoteViews(context, appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            RemoteViews rv = StackAbstractAppWidgetProvider.buildRemoteViews(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
    }
}
