/*
 * Base Application that holds process-wide state for all activities. onCreate stores the instance
 * as the singleton returned by getInstance, starts the Volley manager and configures the image
 * loader. A subclass supplies the CommonProvider that gives the app version, ad base URL and extra
 * push parameters. The class keeps the launched and in-background flags that CommonActivity reads
 * and writes on each resume and stop. It reports the push registration ID, with device, version,
 * location and Wi-Fi MAC data, by an HTTP POST on an AsyncTask, and confirms received
 * notifications by message ID in the same way.
 */
package com.calvifen.common.aufcommon;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.calvifen.common.analytics.ga.GAPushNotificationApplicationProvider;
import com.calvifen.common.analytics.nielsen.NielsenProvider;
import com.calvifen.common.appsettings.AppSettingsProvider;
import com.calvifen.common.notification.NotificationApplication;
import com.calvifen.common.request.VolleyManager;
import com.calvifen.common.util.AlertDialogProvider;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Common application for all app
 */
public abstract class CommonApplication extends Application implements
        GAPushNotificationApplicationProvider,
        NotificationApplication,
        NielsenProvider,
        AppSettingsProvider,
        LocationListener,
        AlertDialogProvider,
        DeeplinkApplicationProvider {

    public static final String TAG = CommonApplication.class.getSimpleName();
    /**
     * Stays null until the Application's onCreate has run; getInstance returns this field as it
     * is.
     */
    private static CommonApplication mInstance;

    // The minimum distance to change Updates in meters
    private static final float GPS_MIN_DISTANCE_CHANGE_FOR_UPDATES = 10000F;

    // The minimum time between updates in milliseconds
    private static final long GPS_MIN_TIME_BW_UPDATES = 1000 * 60 * 60 * 24; // 1 day

    /**
     * Every URL and push request built below dereferences this provider without a null check, so
     * it must be set before those calls.
     */
    protected CommonProvider commonProvider;
    private String versionName;
    /**
     * Starts empty, so sendNotificationInformation sends nothing until setRegistrationId supplies
     * an ID.
     */
    private String regid = "";
    /**
     * Together with applicationLaunched, this flag drives the branch taken in
     * CommonActivity.onResumeAppTask.
     */
    private boolean applicationInBackground = false;
    private boolean applicationLaunched = false;
    private Location location = null;

    /**
     * CommonBroadcastReceiver uses this index for the delivered-notification custom dimension; a
     * subclass that returns 0 turns that hit off.
     */
    public int getCustomDimensionDeliveredIndex() {
        return 1;
    }

    public int getCustomDimensionOpenedIndex() {
        return 2;
    }

    public String getNielsenUrl() {
        return "http://m.sample-portal.example/world/feed/gettag__n=" + commonProvider.getAppVersion() + ".html";
    }

    @Override
    public String getAppSettingsUrl() {
        // Carries two versions: the provider's app version and the package version name from
        // getVersionName.
        return "http://m.sample-portal.example/world/mobile/appsettings.asp?appversion=" + commonProvider.getAppVersion()
                + "&av=" + getVersionName();
    }

    @Override
    public void setRegistrationId(String regid) {
        // Each new registration ID is reported to the backend straight away.
        this.regid = regid;
        sendNotificationInformation();
    }

    @Override
    public String getRegistrationId() {

        return regid;
    }

    public static synchronized CommonApplication getInstance() {
        return mInstance;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {

        // The singleton is set first, so getInstance already works for code triggered during the
        // rest of startup.
        mInstance = this;
        super.onCreate();

        VolleyManager.getInstance(this);

        // Image Manager:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On API 11 and later, images are cached in memory, with a 5 MB frequency-limited
            // cache, and on disk. They fade in over 1000 ms only when loaded from the network. The
            // getUilLoadDrawable image is shown while loading, for empty URIs and on failure.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(getUilLoadDrawable())
                    .showImageForEmptyUri(getUilLoadDrawable())
                    .showImageOnFail(getUilLoadDrawable())
                    .displayer(new FadeInBitmapDisplayer(1000, true, false, false)).build();
            File cacheDir = StorageUtils.getCacheDirectory(this);
            // Two loader threads run just below normal priority and take requests first in, first
            // out.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(options)
                    .threadPoolSize(2)
                    .threadPriority(Thread.NORM_PRIORITY - 1)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .memoryCache(new UsingFreqLimitedMemoryCache(5 * 1024 * 1024))
                    .diskCacheFileCount(100)
                    .diskCache(new UnlimitedDiscCache(cacheDir))
                    .build();

            ImageLoader.getInstance().init(config);
        } else {
            // On older API levels, display options skip in-memory caching and decode images at
            // their exact target size in RGB_565, which uses 2 bytes per pixel instead of 4. Weak
            // references serve as the memory cache.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .showImageOnLoading(getUilLoadDrawable())
                    .showImageForEmptyUri(getUilLoadDrawable())
                    .showImageOnFail(getUilLoadDrawable())
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(1000, true, false, false)).build();
            File cacheDir = StorageUtils.getCacheDirectory(this);
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(options)
                    .threadPoolSize(2)
                    .threadPriority(Thread.NORM_PRIORITY - 1)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .diskCache(new UnlimitedDiscCache(cacheDir))
                    .build();

            ImageLoader.getInstance().init(config);

        }
    }

    /**
     * Drawable resource shown while an image loads, when its URI is empty and when loading fails.
     */
    protected abstract int getUilLoadDrawable();

    public CommonProvider getCommonProvider() {
        return commonProvider;
    }


    public void setCommonProvider(CommonProvider commonProvider) {
        this.commonProvider = commonProvider;
    }

    public void sendNotificationInformation() {
        // Builds a single query string and POSTs it; no request is made when the registration ID
        // is null or empty.
        String regid = getRegistrationId();
        if (regid != null && !regid.equals("")) {
            final String notification;
            StringBuilder stringNotificationBuilder = new StringBuilder();
            stringNotificationBuilder.append("http://www.sample-portal.example/world/mobile/pushnotif/pushnotif_save.asp?");
            stringNotificationBuilder.append("t=").append(regid);
            stringNotificationBuilder.append("&a=0&b=0&s=0");
            stringNotificationBuilder.append("&p=GCM");
            try {
                // Each free-text value is URL-encoded separately; an encoding error only drops
                // that one parameter, and the request still goes out.
                String model = URLEncoder.encode(Build.MODEL, "UTF-8");
                stringNotificationBuilder.append("&m=").append(model);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                String version = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
                stringNotificationBuilder.append("&v=").append(version);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                // Prefixing with "" turns a null ANDROID_ID into the text "null" instead of
                // passing null to encode.
                String deviceId = URLEncoder.encode("" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), "UTF-8");
                stringNotificationBuilder.append("&d=").append(deviceId);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            stringNotificationBuilder.append("&appversion=").append(commonProvider.getAppVersion());
            try {
                stringNotificationBuilder.append("&av=").append(URLEncoder.encode(getVersionName(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // getLocation queries the providers again on each call; without a last-known fix the
            // request carries locav=0 and no coordinates.
            Location mLocation = getLocation();
            if (mLocation != null) {
                stringNotificationBuilder.append("&locav=1&lat=").append(mLocation.getLatitude()).append("&lon=").append(mLocation.getLongitude())
                        .append("&alt=").append(mLocation.getAltitude()).append("&acc=").append(mLocation.getAccuracy());
            } else {
                stringNotificationBuilder.append("&locav=0");
            }
            try {
                String addressMac = getAddressMac();
                // A null MAC address is sent as an empty mac parameter.
                addressMac = (addressMac == null) ? "" : URLEncoder.encode(addressMac, "UTF-8");
                stringNotificationBuilder.append("&mac=").append(addressMac);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // add extra parameters
            stringNotificationBuilder.append(commonProvider.addParametersPush());
            // The provider's extra parameters are appended as they are, so they must start with
            // "&" and already be encoded.
            notification = stringNotificationBuilder.toString();

            // The POST runs on an AsyncTask background thread; the response is ignored and any
            // exception is only printed.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Create a new HttpClient and Post Header
                    final HttpPost httppost = new HttpPost(notification);
                    final HttpClient httpclient = new DefaultHttpClient();
                    try {
                        httpclient.execute(httppost);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute(null, null, null);
        }
    }

    public void sendNotificationCallback(final String messageId) {
        // The callback is sent only for a non-empty, all-digit ID. Example: "4821" is sent, while
        // "48a1" or "" is skipped; the digits go into the URL unencoded.
        if (messageId != null && !messageId.equals("") && TextUtils.isDigitsOnly(messageId)) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    String callbackNotification = "http://www.sample-portal.example/world/mobile/pushnotif/pushnotif_callback.asp?id=" + messageId;
                    final HttpPost httppost = new HttpPost(callbackNotification);
                    final HttpClient httpclient = new DefaultHttpClient();
                    try {
                        httpclient.execute(httppost);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute(null, null, null);
        }
    }

    protected String getAddressMac() {
        WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        return info.getMacAddress();
    }

    //-----------------------------------------------// Getter/Setter

    public String getVersionName() {
        // The version name is read from the package manager on the first call and cached; a null
        // or empty cached value triggers a new lookup. If the package is not found, the method
        // returns null.
        if (versionName == null || versionName.equals(""))
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        return versionName;
    }

    //Gestion du status d'application
    public void setApplicationLaunched(boolean applicationLaunched) {
        // Marking the app launched also clears the background flag, so the first resume after
        // launch is not taken for a return from the background.
        this.applicationLaunched = applicationLaunched;
        if (applicationLaunched) {
            this.applicationInBackground = false;
        }
    }

    public boolean isApplicationLaunched() {
        return applicationLaunched;
    }

    public void setApplicationInBackground(boolean applicationInBackground) {
        // CommonActivity.onPauseAppTask writes this on every stop, and onResumeAppTask clears it
        // after handling a return.
        this.applicationInBackground = applicationInBackground;
    }

    public boolean isApplicationInBackground() {
        return this.applicationInBackground;
    }

    /***********************************************************************
     * Methods to recover the location *
     **********************************************************************/
    public Location getLocation() {
        // Only the last known fix is returned, without requesting updates: GPS first, then
        // network, then passive, keeping the first non-null result. The cached field is reset
        // before the lookups, so an older fix is not reused. An exception after that reset, such
        // as a SecurityException from getLastKnownLocation without location permission, gives
        // null.
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // getting GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // getting passive status
            boolean isPassiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
            location = null;
            if (isGPSEnabled || isNetworkEnabled || isPassiveEnabled) {
                if (isGPSEnabled) {
                    Log.d(TAG, "Network Enabled");
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (isNetworkEnabled && location == null) {
                    Log.d(TAG, "Network Enabled");
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (isPassiveEnabled && location == null) {
                    Log.d(TAG, "Passive location Enabled");
                    location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * The listener callbacks do nothing; this class requests no location updates.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
