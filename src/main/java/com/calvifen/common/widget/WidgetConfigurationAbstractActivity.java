/*
 * Base for a widget's configuration screen. onCreate sets a cancelled result and finishes when the
 * widget id is missing or the platform is older than Honeycomb. A subclass gathers a title and an
 * item URL and passes them to startRemoteViewsService, which stores them under the keys the widget
 * service reads, reports RESULT_OK, pushes fresh views and finishes.
 */
package com.calvifen.common.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.calvifen.common.R;

public abstract class WidgetConfigurationAbstractActivity extends Activity {


    protected int appWidgetId;
    /**
     * Starts true; onPause deletes the widget id while it is still true.
     */
    protected boolean canceled=true;
    protected AlertDialog.Builder alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so that leaving the screen early reports a cancelled result.
        setResult(RESULT_CANCELED);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Toast.makeText(this, getString(R.string.widget_error_version), Toast.LENGTH_SHORT).show();
            // finish does not stop onCreate, so the code below still runs.
            finish();
        }
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // Without extras appWidgetId stays at 0, which equals INVALID_APPWIDGET_ID, so the
            // check below finishes.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    @Override
    public void onPause() {

        // Runs when the screen closes before configuration is done, not on rotation or when
        // leaving the app; the widget id is then deleted. Subclasses must set canceled to false
        // before finishing successfully.
        if (canceled && isFinishing()) {
            Intent cancelResultValue = new Intent();
            cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_CANCELED, cancelResultValue);
            AppWidgetHost host = new AppWidgetHost(this, 1);
            host.deleteAppWidgetId(appWidgetId);
        }
        super.onPause();
    }

    protected void startRemoteViewsService(String title,String itemUrl){

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        final SharedPreferences preferences = this.getSharedPreferences(
                "com.calvifen.common", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // itemUrl must not be null, since toString is called on it.
        editor.putString("widget_items_url" + appWidgetId, itemUrl.toString());
        editor.putString("title_activity"+appWidgetId,title);
        // commit writes synchronously, so the values are stored before the data-changed notice
        // makes the factory read them.
        editor.commit();

        setResult(RESULT_OK, resultValue);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        RemoteViews views = StackAbstractAppWidgetProvider.buildRemoteViews(getApplicationContext(), appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, views);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stack_view);
        finish();

    }
}
