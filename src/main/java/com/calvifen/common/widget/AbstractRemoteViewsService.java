/*
 * Base for a service that feeds an app widget's collection view. Its factory reads the widget's
 * item URL and title from shared preferences, stored under keys that include the widget id, then
 * calls the subclass's loadItems to fill mWidgetItems; getWidgetViewAt builds each row. The fields
 * live on the service and are shared by the inner factory. widgetState decides what
 * onDataSetChanged does, and countRequests limits load attempts before an error toast is shown.
 */
package com.calvifen.common.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Toast;

import com.calvifen.common.R;
import com.calvifen.common.task.RequestTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public abstract class AbstractRemoteViewsService extends RemoteViewsService {

    /**
     * Rows counted by getCount; a refresh in RUNNING replaces the list with a new, empty one
     * before reloading.
     */
    protected ArrayList<Object> mWidgetItems = new ArrayList<Object>();
    protected Context context;
    protected int mAppWidgetId;
    protected URL urlItems;
    protected WidgetEnum widgetState;
    /**
     * Load attempts since the last reset; the constructor and a RUNNING refresh both set it back
     * to zero.
     */
    protected int countRequests = 0;
    protected String titleActivity;
    /**
     * loadObjects cancels any task held here before calling loadItems again.
     */
    protected RequestTask widgetRequestTask;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
    }

    /**
     * Blocks on the network read and returns null if an IOException is thrown or if the stream
     * cannot be decoded into a bitmap.
     */
    public Bitmap getImageBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    abstract public RemoteViews getWidgetViewAt(int position);

    // Must overrides Current Task
    abstract public void loadItems();

    public class StackRemoteViewsFactory implements RemoteViewsFactory {

        public StackRemoteViewsFactory(Context ctx, Intent intent) {

            // In INIT, onDataSetChanged takes the default branch and does nothing.
            widgetState= WidgetEnum.INIT;
            context = ctx;
            mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // Same preferences file and keys that WidgetConfigurationAbstractActivity writes; for
            // widget id 42 the URL key is "widget_items_url42".
            SharedPreferences preferences = context.getSharedPreferences("com.calvifen.common", Context.MODE_PRIVATE);
            String itemsUrl = preferences.getString("widget_items_url" + mAppWidgetId, "");
            titleActivity = preferences.getString("title_activity" + mAppWidgetId, "");

            // With no stored URL nothing is loaded and getCount stays at zero.
            if (itemsUrl != null && !itemsUrl.equals("")) {
                try {
                    urlItems = new URL(itemsUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // A malformed URL ends construction without loading anything.
                    return;
                }
                countRequests = 0;
                loadObjects();
            }
        }

        private void loadObjects() {

            // Starting from zero, the first four calls load and the fifth only shows the error
            // toast.
            countRequests++;
            if (countRequests >= 5) {
                Toast.makeText(context, context.getString(R.string.widget_error_creation), Toast.LENGTH_SHORT).show();
            } else {
                if(widgetRequestTask !=null){
                    widgetRequestTask.cancel(true);
                    widgetRequestTask = null;
                }
                loadItems();
            }
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDestroy() {
            if (mWidgetItems != null) {
                mWidgetItems.clear();
            }
        }

        @Override
        public RemoteViews getViewAt(int position) {
            return  getWidgetViewAt(position);
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, which hasStableIds reports as stable.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getCount() {
            return mWidgetItems == null ? 0 : mWidgetItems.size();
        }

        @Override
        public void onDataSetChanged() {
            // READY moves to RUNNING without loading; RUNNING replaces the list, resets the
            // counter, reloads and stays RUNNING; REFRESHING moves to RUNNING without loading.
            switch(widgetState){
                case READY:
                    widgetState=WidgetEnum.RUNNING;
                    break;
                case RUNNING:
                    mWidgetItems = new ArrayList<Object>();
                    countRequests = 0;
                    loadObjects();
                    // falls through
                case REFRESHING:
                    widgetState=WidgetEnum.RUNNING;
                    break;
                default:
                    break;
            }
        }
    }
}
