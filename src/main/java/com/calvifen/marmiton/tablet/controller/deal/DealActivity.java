/*
 * Shows a browsable list of deals as a swipeable pager beside a synchronized list, loaded page by
 * page through Volley into the shared deals list, and lets the user share the current deal.
 * onResponse builds both adapters on the first response and later merges next or previous pages,
 * while adapterState lets only one paging request run at a time and records which link to update.
 * Deeplinks and notifications set offerId and jump to that deal, or reload from a single-deal
 * search when it is not loaded yet. The pagerInitialisation flag marks programmatic page changes,
 * so onPageSelected skips the list scroll and loadSmartAd does nothing during them. The activity
 * also drives the options menu, login and logout, a notification preferences dialog and the back
 * handling for a fullscreen video web view.
 */
package com.calvifen.marmiton.tablet.controller.deal;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.android.world.component.FacebookAction;
import com.calvifen.common.request.VolleyManager;
import com.calvifen.common.util.DeeplinkListener;
import com.calvifen.common.util.NotificationListener;
import com.calvifen.marmiton.tablet.AdapterListener;
import com.calvifen.marmiton.tablet.AnimationEnum;
import com.calvifen.marmiton.tablet.DealBaseAdapter;
import com.calvifen.marmiton.tablet.DealFragment;
import com.calvifen.marmiton.tablet.DealFragmentPagerAdapter;
import com.calvifen.marmiton.tablet.R;
import com.calvifen.marmiton.tablet.SmartActivity;
import com.calvifen.marmiton.tablet.common.AuthentificationHelper;
import com.calvifen.marmiton.tablet.common.AuthentificationHelperDelegate;
import com.calvifen.marmiton.tablet.common.AuthentificationHelperState;
import com.calvifen.marmiton.tablet.common.MCommon;
import com.calvifen.marmiton.tablet.common.MConfig;
import com.calvifen.marmiton.tablet.common.MIntent;
import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;
import com.calvifen.marmiton.tablet.controller.home.HomeActivity;
import com.calvifen.marmiton.tablet.listener.OnMarmitonSearchListener;
import com.calvifen.marmiton.tablet.model.Deal;
import com.calvifen.marmiton.tablet.model.DealJsonRequest;
import com.calvifen.marmiton.tablet.utils.AnalyticsTracker;
import com.calvifen.marmiton.tablet.utils.MarmitonDialogBuilder;
import com.calvifen.marmiton.tablet.utils.UrlGenerator;
import com.calvifen.marmiton.tablet.view.VideoEnabledWebChromeClient;
import com.calvifen.marmiton.tablet.view.VideoEnabledWebView;
import com.batch.android.Batch;
import com.batch.android.BatchUserProfile;
import com.facebook.Session;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DealActivity extends SmartActivity implements AuthentificationHelperDelegate, Response.ErrorListener, Response.Listener<ArrayList<Deal>>, AdapterListener, SwipeRefreshLayout.OnRefreshListener, DeeplinkListener, NotificationListener {

    /**
     * Name of the SharedPreferences file that holds the notification toggles, read by
     * loadNotifPref and written by saveTitlePref.
     */
    public static final String PREFS_NAME = "com.calvifen.marmiton.tablet.HomeActivity";

    protected SearchView searchView = null;
    private SwipeRefreshLayout swipeLayout;
    /**
     * The latest deal request; onResponse reads its "prev" and "next" links, so it must be the
     * request whose response is being handled.
     */
    private DealJsonRequest request;
    private ViewPager viewPager;
    private TextView errorView;
    private ProgressBar loadingView;
    private RelativeLayout contentLayout;
    private DealFragmentPagerAdapter adapter;
    private DealBaseAdapter adapterList;
    private ImageView nextImage, prevImage;
    /**
     * Links to the neighbouring result pages; an empty or null link makes loadNextItems or
     * loadPrevItems do nothing.
     */
    private String nextLink, prevLink;
    /**
     * Backing list shared by the pager adapter and the list adapter; null or empty means the next
     * successful response is treated as a first load.
     */
    private ArrayList<Deal> deals;
    private AuthentificationHelper authenticate = null;
    /**
     * Set when a checkbox in the notification dialog changes, so the OK button sends the settings
     * only once and only after a change.
     */
    private boolean notifChanged = false;

    /**
     * Paging state: DOWNLOADING_NEXT or DOWNLOADING_PREV tells onResponse where to merge results,
     * NONE allows a new page request, and STOPPED (set on error) blocks paging until a later
     * success resets it to NONE.
     */
    private AdapterEnum adapterState = AdapterEnum.NONE;
    /**
     * Index of the deal to show after the first load, taken from the intent, a notification or the
     * index of offerId in the response.
     */
    private int position = 0;
    // paramètres pour notifications
    private int offerId = 0;
    /**
     * Set to true only when a notification carries a non-zero deal id; read and cleared through
     * the public getters and setters.
     */
    private boolean fromNotifEvent = false;
    private boolean fromNotifScreen = false;
    /**
     * True while the pager is moved by code; onPageSelected then skips scrolling the list and
     * resets the flag to false, and loadSmartAd is suppressed.
     */
    private boolean pagerInitialisation = false;
    /**
     * Set after a share is started so the following onResume runs the superclass with
     * netMetrixActivated false.
     */
    private boolean sharingReturn = false;
    /**
     * Set when the first load starts within the last three deals; the next appended page then
     * re-aligns the list selection with the pager.
     */
    private boolean isInitial = false;

    private VideoEnabledWebView videoEnabledWebView;
    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

    /**
     * Paging states stored in adapterState; see that field for how each one gates requests and
     * responses.
     */
    public enum AdapterEnum {
        DOWNLOADING_PREV, DOWNLOADING_NEXT, NONE, STOPPED, REFRESHING;
    }

    /**
     * Moves the pager one page forward, animated, unless it is on the last deal; with 5 deals and
     * current item 3 it goes to 4, while from item 4 the index 5 is not below 5 so nothing
     * happens.
     */
    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (viewPager != null) {
                int nextPosition = viewPager.getCurrentItem() + 1;

                if (deals != null && nextPosition < deals.size()) {
                    viewPager.setCurrentItem(nextPosition, true);

                }

            }
        }
    };

    /**
     * Moves the pager one page back, animated; from item 0 the index is -1 and the click is
     * ignored.
     */
    private View.OnClickListener prevListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (viewPager != null) {
                int prevPosition = viewPager.getCurrentItem() - 1;

                if (deals != null && prevPosition >= 0) {
                    viewPager.setCurrentItem(prevPosition, true);
                }
            }
        }
    };

    /**
     * Starts as ANIMATING and becomes ENDED once the arrow fade-out finishes, after which page
     * changes keep both arrows hidden.
     */
    private AnimationEnum animationArrowState = AnimationEnum.ANIMATING;

    /**
     * Labels and preference keys for the notification dialog, reduced in onCreate to two entries
     * of the full lists so that dialog row i maps to key i here.
     */
    private String[] notifItems = null;
    private String[] notifItemsKeys = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns Google Analytics logging to verbose for the whole app instance.
        GoogleAnalytics.getInstance(MarmitonTabApplication.getInstance()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        setContentView(R.layout.activity_deal);
        setTitle(""); // For actionbar

        authenticate = new AuthentificationHelper(this, this);

        notifItems = MCommon.getInstance(getApplicationContext()).getNotifItems();
        // Keeps only the entries at index 1 and 3 of the full lists; the dialog descriptions in
        // setNotificationDialog are picked with the same two indexes, so the three arrays stay
        // aligned.
        notifItems = new String[]{notifItems[1], notifItems[3]};
        notifItemsKeys = MCommon.getInstance(getApplicationContext()).getNotifItemsKeys();
        notifItemsKeys = new String[]{notifItemsKeys[1], notifItemsKeys[3]};

        // PAGER initialise
        viewPager = (ViewPager) findViewById(R.id.pager_deal);
        errorView = (TextView) findViewById(R.id.text_error);
        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        nextImage = (ImageView) findViewById(R.id.image_next_offer);
        nextImage.setOnClickListener(nextListener);
        prevImage = (ImageView) findViewById(R.id.image_prev_offer);
        prevImage.setOnClickListener(prevListener);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.marmiton_main, R.color.actionbar_icon_color,
                R.color.marmiton_main, R.color.actionbar_icon_color);

        loadingView = (ProgressBar) findViewById(R.id.progressbar_loading);

        // The caller may pass the index of the deal to show; with no extra the first deal is
        // shown.
        if (getIntent() != null && getIntent().getExtras() != null) {
            position = getIntent().getExtras().getInt("offer_position", 0);
        }
        // Loads the first page of deals only when no offer id is set at this point; otherwise
        // onExternalReceive requests the single deal.
        if(offerId == 0){
            request = new DealJsonRequest(0, UrlGenerator.getDeals(1), null, this, this);
            VolleyManager.getInstance(MarmitonTabApplication.getInstance()).addToRequestQueue(request);
        }

        // fromNotification and messageId are inherited; when the activity was opened from a
        // notification the callback URL is notified with that message id.
        if(fromNotification){
            MConfig.getInstance(MarmitonTabApplication.getInstance()).sendCallBackNotificationURL(messageId);

        }

        // The first request is treated as a next-page download, so onResponse stores its "next"
        // link when it finishes.
        adapterState = AdapterEnum.DOWNLOADING_NEXT;

        TextView facebookText = (TextView) findViewById(R.id.text_facebook);
        if (facebookText != null) {
            facebookText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Deal deal = getCurrentDeal();
                    if (deal != null) {
                        AnalyticsTracker.sendEventShare(DealActivity.this, "daily-deal-action",
                                "share-fb-tapped-" + deal.getDealId(),
                                "daily-deal");

                        FacebookAction.putShare(DealActivity.this, deal.getSharing().getFacebookName(),
                                deal.getSharing().getFacebookDescription(), deal.getSharing().getFacebookLink(),
                                deal.getSharing().getFacebookCaption());

                        // Marks that a share screen was opened so the return to this activity is
                        // handled by onResume.
                        sharingReturn = true;

                    }

                }
            });
        }

        TextView twitterText = (TextView) findViewById(R.id.text_twitter);
        if (twitterText != null) {
            twitterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Deal deal = getCurrentDeal();
                    if (deal != null) {
                        // Twitter sharing runs in an AsyncTask because it downloads the share
                        // picture over the network before building the intents.
                        new TwitterShare().execute();
                    }
                }
            });
        }

        TextView emailText = (TextView) findViewById(R.id.text_email);
        if (emailText != null) {
            emailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Deal deal = getCurrentDeal();
                    if (deal != null) {

                        try {

                            AnalyticsTracker.sendEventShare(DealActivity.this, "daily-deal-action",
                                    "share-email-tapped-" + deal.getDealId(),
                                    "daily-deal");

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("message/rfc822");
                            intent.putExtra(Intent.EXTRA_SUBJECT, deal.getSharing().getMailSubject());
                            // Turns each two-character backslash-n sequence in the mail body into
                            // a real line break, e.g. "a\nb" written with a literal backslash
                            // becomes two lines.
                            intent.putExtra(Intent.EXTRA_TEXT, deal.getSharing().getMailBody().replace("\\n", "\n"));
                            startActivity(intent);

                            sharingReturn = true;
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                            Toast.makeText(DealActivity.this, R.string.activity_deal_share_email_not_installed, Toast.LENGTH_SHORT).show();
                        }

                    }

                }
            });
        }

        // The loading view stays until onResponse shows the content or onErrorResponse shows the
        // error view.
        showLoadingView();

    }

    @Override
    protected void onResume() {
        // The flag must be cleared before super.onResume so the superclass sees it false for the
        // return from a share; it is set back to true right after.
        if (sharingReturn) {
            // To not take account of the return in share
            netMetrixActivated = false;
        }

        super.onResume();

        netMetrixActivated = true;

        // Init search view
        OnMarmitonSearchListener.getInstance(this, searchView);

        // Masquage clavier
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard that the search view may have left open; the search view only exists
        // once the options menu has been created.
        if (mgr != null && searchView != null) {
            mgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }

        // Refresh view
        invalidateOptionsMenu();

    }

    @Override
    protected void onStop() {
        // Batch is notified before super.onStop, mirroring onStart where it is notified after
        // super.onStart.
        if (MarmitonTabApplication.getInstance().isBatchEnable()) {
            // Batch onstop
            Batch.onStop(this);
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (MarmitonTabApplication.getInstance().isBatchEnable()) {

            Batch.onStart(this);
            // Tags the Batch profile with the device locale and the user pseudo; for a default
            // locale fr_FR the language is "fr" and the region "FR".
            BatchUserProfile profile = Batch.getUserProfile();
            if (profile != null) {
                profile.setLanguage(Locale.getDefault().getLanguage());
                profile.setRegion(Locale.getDefault().getCountry());
                String pseudo = AuthentificationHelper.getPseudo();
                profile.setCustomID(pseudo);
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Batch ondestroy
        if (MarmitonTabApplication.getInstance().isBatchEnable()) {
            Batch.onDestroy(this);
        }
        super.onDestroy();

        if (videoEnabledWebChromeClient != null) {
            // Lets the chrome client leave fullscreen video when the activity is destroyed during
            // playback.
            videoEnabledWebChromeClient.onBackPressed();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Batch OnNewIntent
        if (MarmitonTabApplication.getInstance().isBatchEnable()) {
            Batch.onNewIntent(this, intent);
        }

        super.onNewIntent(intent);

        // A new intent may come from a notification, so the callback URL is sent again with the
        // inherited message id.
        if (fromNotification) {
            MConfig.getInstance(MarmitonTabApplication.getInstance()).
                    sendCallBackNotificationURL(messageId);
        }


    }

    /**
     * @see DeeplinkListener#onDeeplinkReceive(String)
     */
    @Override
    public void onDeeplinkReceive(@NonNull String deeplink) {


        // Only links that start with the app's deeplink scheme are handled; any other link leaves
        // offerId unchanged.
        if (deeplink.startsWith(getString(R.string.deeplink_scheme))) {
            // The "id" query parameter must hold an integer. An id of 0, missing or not a number,
            // is treated as no offer and ignored.
            try {
                offerId = Integer.valueOf(Uri.parse(deeplink).getQueryParameter("id"));
            } catch (NumberFormatException e) {
                offerId = 0;
            }
            if (offerId != 0) {

                onExternalReceive();
            }
        }


    }

    @Override
    public void onNotificationReceive(@NonNull Bundle notif) {

        // Both values default to 0, and a zero deal id means the notification does not target an
        // offer and is ignored.
        position = notif.getInt("offer_position", 0);
        offerId = notif.getInt("deal_id", 0);

        if (offerId != 0) {
            fromNotifEvent = true;
            fromNotifScreen = true;

            onExternalReceive();
        }

    }

    /**
     * Shows the deal whose id is offerId. If it is already in the loaded list, the pager jumps to
     * it without animation; otherwise the loaded state is dropped and a search for that one deal
     * is queued, and onResponse rebuilds the screen around it.
     */
    private void onExternalReceive(){
        pagerInitialisation = true;
        if (deals != null) {

            for (int i = 0; i < deals.size(); i++) {
                Deal deal = deals.get(i);
                if (deal.getDealId() == offerId) {

                    position = i;
                    // When the target is already the current page no page-selected event will
                    // follow to reset the flag, so it is cleared here; otherwise the flag stays
                    // set so the jump counts as a programmatic move.
                    if (position == viewPager.getCurrentItem()) {
                        pagerInitialisation = false;
                    } else {
                        pagerInitialisation = true;
                        viewPager.setCurrentItem(i, false);
                    }

                    if(adapterList != null){
                        adapterList.notifyDataSetChanged();
                    }

                    return;
                }
            }

        }
        // Clearing deals makes the next response take the first-load branch of onResponse, which
        // rebuilds both adapters and finds offerId in the new list.
        deals = null;
        adapter = null;
        smartInfo = null;

        request = new DealJsonRequest(0, UrlGenerator.getDealSearch(offerId), null, this, this);

        VolleyManager.getInstance(MarmitonTabApplication.getInstance()).addToRequestQueue(request, false);

        if(adapterList != null){
            adapterList.notifyDataSetChanged();
        }

    }

    @Override
    public void onBackPressed() {
        if (videoEnabledWebChromeClient != null && !videoEnabledWebChromeClient.onBackPressed()) {

            if (videoEnabledWebView != null && videoEnabledWebView.canGoBack()) {
                videoEnabledWebView.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private Deal getCurrentDeal() {
        Deal deal = null;
        if (adapter != null && viewPager != null) {
            DealFragment frag = adapter.getFragment(viewPager.getCurrentItem());
            if (frag != null && frag.getDeal() != null) {
                deal = frag.getDeal();
            } else {
                deal = adapter.getDeal(viewPager.getCurrentItem());
            }
        }

        return deal;
    }


    private void animateArrow(final ImageView layoutArrow, int animationResource) {

        if (layoutArrow != null) {
            layoutArrow.clearAnimation();

            // Arrows stay fully visible for 4000 ms, then fade over 1700 ms (500 * 3 + 200) and
            // move out over 2000 ms (300 * 5 + 500), so the set ends about 6000 ms after it
            // starts.
            int startOffset = 4 * 1000;

            AnimationSet animation = new AnimationSet(false);
            Animation animationFadeOut = new AlphaAnimation(1.0f, 0.0f);
            animationFadeOut.setInterpolator(new AccelerateInterpolator());
            animationFadeOut.setStartOffset(startOffset);
            animationFadeOut.setDuration(500 * 3 + 200);
            animation.addAnimation(animationFadeOut);

            Animation animationMoveOut = AnimationUtils.loadAnimation(this, animationResource);
            if (animationMoveOut != null) {
                animationMoveOut.setInterpolator(new AccelerateInterpolator());

                animationMoveOut.setStartOffset(startOffset);
                animationMoveOut.setDuration(300 * 5 + 500);
                animation.addAnimation(animationMoveOut);
            }

            // When the set ends the arrow is removed from layout and the state becomes ENDED,
            // which keeps both arrows hidden on later page changes.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animationArrowState = AnimationEnum.ANIMATING;
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    layoutArrow.setVisibility(View.GONE);
                    animationArrowState = AnimationEnum.ENDED;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            layoutArrow.setAnimation(animation);
        }
    }

    /**
     * Error, content and loading are exclusive states; the swipe layout is shown only with the
     * error text, so pull-to-refresh is the way to retry from an error.
     */
    protected void showErrorView() {
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (swipeLayout != null) {
            swipeLayout.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void showContentView() {
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (swipeLayout != null) {
            swipeLayout.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void showLoadingView() {
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (swipeLayout != null) {
            swipeLayout.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the active Facebook session so its login and share flows started
        // from this screen can complete.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Stores the player views used by onBackPressed to leave fullscreen video or go back in web
     * history, and by onDestroy.
     */
    public void registerWebviewPlayer(VideoEnabledWebView videoEnabledWebView, VideoEnabledWebChromeClient videoEnabledWebChromeClient) {
        this.videoEnabledWebView = videoEnabledWebView;
        this.videoEnabledWebChromeClient = videoEnabledWebChromeClient;


    }

    /**
     * Hides the share bar and the deal list for fullscreen video and restores them on exit;
     * leaving fullscreen reloads the ad of the current page.
     */
    public void toggleFullscreen(boolean toggleFullscreen) {
        if (findViewById(R.id.layout_share) != null) {
            findViewById(R.id.layout_share).setVisibility(toggleFullscreen ? View.GONE : View.VISIBLE);
        }
        if(findViewById(R.id.list_deal) != null){
            findViewById(R.id.list_deal).setVisibility(!toggleFullscreen ? View.VISIBLE : View.GONE);
        }

        if (toggleFullscreen) {
            AnalyticsTracker.sendScreen(this, "video-player");
        } else {
            if (adapter != null) {
                DealFragment frag = adapter.getFragment(viewPager.getCurrentItem());
                frag.loadSmartAd();

            }
        }
    }

    /**
     * An error keeps any deals already shown and only switches to the error view when nothing is
     * loaded; STOPPED then blocks further paging until a later successful response.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }

        if (deals == null || deals.isEmpty()) {
            showErrorView();
        }
        adapterState = AdapterEnum.STOPPED;
    }

    @Override
    public void onResponse(ArrayList<Deal> dealsResponce) {

        // Any successful response shows the content view, even one with no deals.
        showContentView();

        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }

        // A non-empty list means this response is a page to merge, and adapterState says where; an
        // empty or null list means a first load or a reload.
        if (deals != null && !deals.isEmpty()) {

            if (adapterState == AdapterEnum.DOWNLOADING_NEXT) {


                if (dealsResponce != null) {
                    for (Deal dealToAdd : dealsResponce) {
                        // Duplicates are skipped using Deal's equals, so pages that overlap the
                        // loaded list do not add the same deal twice.
                        if (!deals.contains(dealToAdd)) {
                            deals.add(dealToAdd);
                        }
                    }

                    adapterList.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();

                    // When the first load started near the end of the list, the list selection is
                    // re-applied after the new page is added so its row lines up with the current
                    // pager item; the 1 ms delay runs it after the data change is posted.
                    if(isInitial){
                        isInitial = false;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ListView) findViewById(R.id.list_deal)).setSelection(viewPager.getCurrentItem());
                                    }
                                });
                            }
                        }, 1);
                    }
                }
            } else if (adapterState == AdapterEnum.DOWNLOADING_PREV) {


                // New previous-page deals are collected first so they can be inserted at the front
                // in their original order.
                ArrayList<Deal> dealsToAdd= new ArrayList<>();
                for (Deal dealToAdd : dealsResponce) {
                    if (!deals.contains(dealToAdd)) {
                        dealsToAdd.add(dealToAdd);
                    }
                }
                deals.addAll(0, dealsToAdd);

                adapterList.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                pagerInitialisation = true;

                // Prepending shifts every index, so the pager moves forward by the number of
                // inserted deals to keep the same deal on screen; e.g. at item 2 with 5 deals
                // prepended it goes to item 7, marked as programmatic so the list is not scrolled.
                viewPager.setCurrentItem(viewPager.getCurrentItem()+ dealsToAdd.size(), false);
                pagerInitialisation = true;
            }
            if(adapterList != null){
                adapterList.notifyDataSetChanged();
            }

        } else {

            // First load or reload: the response list becomes the shared backing list for both
            // adapters built below.
            deals = dealsResponce;

            if (viewPager != null) {

                pagerInitialisation = true;


                // If offerId is found its index becomes the start position; otherwise position
                // keeps its value from the intent or notification.
                for (int i = 0; i < dealsResponce.size(); i++) {
                    Deal deal = dealsResponce.get(i);

                    if (deal.getDealId() == offerId) {

                        position = i;
                        break;
                    }
                }

                // Starting at index 0 clears the flag, so the first page selection is handled like
                // a user one.
                if(position == 0){
                    pagerInitialisation = false;
                }

                // With 10 deals, a start position of 7 or more is within the last three, so
                // isInitial is set for the next appended page.
                if(position >= deals.size() - 3){
                    isInitial = true;
                }

                // Both links are taken from the request that produced this first response, so
                // paging can continue either way.
                prevLink = request.getLink("prev");
                nextLink = request.getLink("next");

                adapter = new DealFragmentPagerAdapter(getSupportFragmentManager(), deals, this);

                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {

                    }

                    @Override
                    public void onPageSelected(int i) {

                        /* ==============
                       Animation fleches
                        * =============*/


                        prevImage.setVisibility((animationArrowState == AnimationEnum.ANIMATING && i > 0) ? View.VISIBLE : View.GONE);
                        // The next arrow is visible for every index but the last.
                        nextImage.setVisibility((animationArrowState == AnimationEnum.ANIMATING && deals != null && i < deals.size() - 1) ? View.VISIBLE : View.GONE);


                        // Pauses the web views on both neighbouring pages and resumes the selected
                        // one, then loads its ad.
                        if (adapter != null) {

                            if (i - 1 >= 0 && adapter.getFragment(i - 1) != null) {
                                adapter.getFragment(i - 1).getWebView().onPause();
                            }

                            if (adapter.getFragment(i + 1) != null) {
                                adapter.getFragment(i + 1).getWebView().onPause();

                            }


                            if (adapter.getFragment(i) != null) {
                                adapter.getFragment(i).getWebView().onResume();
                                adapter.getFragment(i).loadSmartAd();
                            }
                        }

                        if (adapterList != null) {
                            adapterList.setPositionSelected(i);
                            adapterList.notifyDataSetChanged();
                        }

                        // Only user-driven page changes scroll the list to the new row; the flag
                        // is then reset so the next change is treated as a user one.
                        if (!pagerInitialisation) {
                            ((ListView) findViewById(R.id.list_deal)).setSelection(i);

                        }

                        pagerInitialisation = false;
                    }


                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

                // The list adapter is created before the pager gets its adapter and start
                // position, so any page-selected event they trigger finds adapterList set.
                adapterList = new DealBaseAdapter(this, deals, this);
                ((ListView) findViewById(R.id.list_deal)).setAdapter(adapterList);

                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(position, false);

                ((ListView) findViewById(R.id.list_deal)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Change pager
                        if (adapterList != null) {
                            adapterList.setPositionSelected(i);
                            adapterList.notifyDataSetChanged();
                        }
                        // Selecting a list row moves the pager with animation; the resulting
                        // onPageSelected updates the selection again and scrolls the list unless
                        // the flag is set.
                        viewPager.setCurrentItem(i, true);
                    }
                });

                ((ListView) findViewById(R.id.list_deal)).setSelection(position);

                // Starts the delayed fade-out of both arrows; their visibility is then set from
                // the start position, with no previous arrow on the first deal and no next arrow
                // on the last.
                animateArrow(prevImage, R.anim.push_left_out);
                animateArrow(nextImage, R.anim.push_right_out);

                prevImage.setVisibility((animationArrowState == AnimationEnum.ANIMATING && position > 0) ? View.VISIBLE : View.GONE);
                nextImage.setVisibility((animationArrowState == AnimationEnum.ANIMATING && deals != null && position < deals.size() - 1) ? View.VISIBLE : View.GONE);

                prevImage.bringToFront();
                nextImage.bringToFront();

                // The fragment shown at the start position provides the default video web view
                // until registerWebviewPlayer replaces it.
                if (adapter.getFragment(position) != null && adapter.getFragment(position).getWebView() != null) {
                    videoEnabledWebView = adapter.getFragment(position).getWebView();
                }
            }

            if(adapterList != null){
                adapterList.notifyDataSetChanged();
            }
        }

        // Stores the new link only for the direction just downloaded, then returns to NONE so
        // another page can be requested.
        if (adapterState == AdapterEnum.DOWNLOADING_NEXT) {
            nextLink = request.getLink("next");
        }
        if (adapterState == AdapterEnum.DOWNLOADING_PREV) {
            prevLink = request.getLink("prev");
        }
        adapterState = AdapterEnum.NONE;
    }

    /**
     * Requests the next page only when no request is running and a next link exists; the state
     * records the direction for onResponse.
     */
    @Override
    public void loadNextItems() {
        if (adapterState == AdapterEnum.NONE && !TextUtils.isEmpty(nextLink)) {

            adapterState = AdapterEnum.DOWNLOADING_NEXT;

            request = new DealJsonRequest(0, nextLink, null, this, this);

            VolleyManager.getInstance(MarmitonTabApplication.getInstance()).addToRequestQueue(request, false);
        }
    }

    /**
     * Same guard as loadNextItems for the previous page; the response is inserted at the front of
     * the list.
     */
    @Override
    public void loadPrevItems() {
        if (adapterState == AdapterEnum.NONE && !TextUtils.isEmpty(prevLink)) {

            adapterState = AdapterEnum.DOWNLOADING_PREV;

            request = new DealJsonRequest(0, prevLink, null, this, this);

            VolleyManager.getInstance(MarmitonTabApplication.getInstance()).addToRequestQueue(request, false);
        }
    }

    /**
     * Reloads the first page and empties the current list, so the response goes through the
     * first-load branch of onResponse and rebuilds both adapters.
     */
    @Override
    public void onRefresh() {

        request = new DealJsonRequest(0, UrlGenerator.getDeals(1), null, this, this);
        VolleyManager.getInstance(MarmitonTabApplication.getInstance()).addToRequestQueue(request);


        if (deals != null) {
            deals.clear();
            if(adapterList != null){
                adapterList.notifyDataSetChanged();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }}
    }

    /**
     * Suppresses ad loading while the pager is being moved by code, so only pages the user reaches
     * load an ad.
     */
    @Override
    public void loadSmartAd() {
        if (!pagerInitialisation) {
            super.loadSmartAd();
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public VideoEnabledWebView getVideoEnabledWebView() {
        return videoEnabledWebView;
    }

    public boolean isFromNotifScreen() {
        return fromNotifScreen;
    }

    public void setFromNotifScreen(boolean fromNotifScreen) {
        this.fromNotifScreen = fromNotifScreen;
    }

    public boolean isFromNotifEvent() {
        return fromNotifEvent;
    }

    public void setFromNotifEvent(boolean fromNotifEvent) {
        this.fromNotifEvent = fromNotifEvent;
    }

    public int getOfferId() {
        return offerId;
    }

    /**
     * Returns the message id inherited from the superclass.
     */
    @Override
    public String getMessageId() {

        return messageId;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater;

        // ACTION BAR
        menuInflater = getMenuInflater();
        // Any failure while setting up the search view or the login title is swallowed, leaving
        // the menu as inflated.
        try {

            menuInflater.inflate(R.menu.action_bar_deal, menu);

            // Init search view
            searchView = (SearchView) menu.findItem(R.id.recipe_action_bar_search).getActionView();
            OnMarmitonSearchListener.setSearchViewProperty(this, searchView);

            // Black color to search text view
            int id = searchView.getContext()
                    .getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
            TextView textView = (TextView) searchView.findViewById(id);
            textView.setTextColor(Color.BLACK);
            // Modif title login
            MenuItem subMenu = menu.findItem(R.id.home_connection);
            if (subMenu != null)
                subMenu.setTitle(authenticate.authentificate() ? getString(R.string.deconnection) : getString(R.string.connection));

        } catch (Exception e) {

        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        try {
            // Modif title login
            MenuItem subMenu = menu.findItem(R.id.home_connection);
            if (subMenu != null)
                subMenu.setTitle(authenticate.authentificate() ? getString(R.string.deconnection) : getString(R.string.connection));
        } catch (Exception ex) {
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for each item handled here, false for a null item, and the superclass
        // result for any other item.
        boolean isOk = true;

        Intent intent;
        if (item == null) {
            isOk = false;
        } else {
            switch (item.getItemId()) {

                case android.R.id.home:
                    finish();
                    break;

                case R.id.goto_home:
                    intent = new Intent(this, HomeActivity.class); // Intent go to home activity
                    // CLEAR_TOP returns to an existing home screen instead of stacking another one
                    // on top of the history.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK); // Used for not have full lvl in back history
                    startActivity(intent);
                    finish();
                    break;

                case R.id.home_notif_menu_button:
                    setNotificationDialog();
                    break;

                case R.id.home_advanced_search:

                    intent = MIntent.goToSearch(this);
                    startActivity(intent);

                    break;

                case R.id.home_my_cookbook:

                    // A user who is not logged in gets the login dialog in cookbook mode, and
                    // authentificationSucceeded then opens the cookbook.
                    if (!authenticate.authentificate()) {
                        authenticate.setloginFromCookbookState();
                        authenticate.showLoginDialog();
                    } else {
                        intent = MIntent.goToMyCookBook(this);
                        startActivity(intent);
                    }

                    break;

                case R.id.home_historical:

                    intent = MIntent.goToHistorical(this);
                    startActivity(intent);

                    break;

                case R.id.home_connection:

                    if (!authenticate.authentificate()) {
                        authenticate.setloginFromHomeState();
                        authenticate.showLoginDialog();
                    } else {
                        item.setTitle("Connexion");
                        authenticate.showLogoutDialog();
                    }

                    break;

                default:
                    isOk = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return isOk;
    }

    /**
     * Shows the Play Services error dialog with request code 1 when the services are unavailable;
     * otherwise shows one checkbox row per notification item, where each toggle is saved at once
     * and OK sends the settings if any changed.
     */
    private void setNotificationDialog() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(DealActivity.this);

        if (status != ConnectionResult.SUCCESS) {

            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, DealActivity.this, 1);
            dialog.show();

        } else {
            final ArrayList<Boolean> valueArray = new ArrayList<Boolean>();

            final String[] descri = getResources().getStringArray(R.array.notification_descriptions);
            // Takes description entries 1 and 3 so they line up with the two items kept in
            // notifItems.
            final String[] descr = {descri[1], descri[3]};

            for (int i = 0; i < notifItems.length; i++) {
                valueArray.add(loadNotifPref(getApplicationContext(), i));
            }

            // The checked states are read once when the dialog opens; rows are set from this array
            // each time they are bound.
            final boolean[] booleanArray = toPrimitiveArray(valueArray);

            MarmitonDialogBuilder builder = new MarmitonDialogBuilder(this);
            builder.setTitle(R.string.notification_dialog_title);
            builder.setIcon(R.drawable.icon);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (notifChanged) {

                        postNotifParams();
                        notifChanged = false;

                    }

                }
            });

            builder.setCancelable(true);

            ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.spinner, notifItems) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (convertView == null)
                        convertView = inflater.inflate(R.layout.spinner, parent, false);
                    final TextView title = ((TextView) convertView.findViewById(R.id.title));
                    title.setText(notifItems[position]);
                    final CheckBox check = (CheckBox) convertView.findViewById(R.id.checkbox);
                    // Tapping anywhere on a row toggles its checkbox.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            check.performClick();

                        }
                    });
                    final TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                    subtitle.setText(descr[position]);

                    check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                            // Each toggle is written to preferences immediately, and notifChanged
                            // makes the OK button send the new settings.
                            saveTitlePref(getApplicationContext(), position, checked);
                            notifChanged = true;

                        }
                    });

                    check.setChecked(booleanArray[position]);

                    return convertView;
                }
            };

            builder.setAdapter(adapter, null);
            builder.show();

        }
    }

    @Override
    public void authentificationSucceeded(AuthentificationHelper aH) {
        aH.dismissProgressiveDialog();
        Toast.makeText(this, R.string.connection_ok, Toast.LENGTH_SHORT).show();

        // Opens the cookbook only when the login was started from the cookbook menu item, then
        // refreshes the menu so the login title flips.
        if (authenticate.getCurrentState() == AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_FOR_COOKBOOK) {
            Intent intent = MIntent.goToMyCookBook(this);
            startActivity(intent);
        }

        invalidateOptionsMenu();
    }

    @Override
    public void authentificationFailed(AuthentificationHelper aH, String msgException) {

    }

    @Override
    public void authentificationCancel(AuthentificationHelper aH) {


    }

    @Override
    public void disconnectionSucceeded(AuthentificationHelper aH) {
        Toast.makeText(this, R.string.deconnection, Toast.LENGTH_SHORT).show();

        invalidateOptionsMenu();
    }

    /**
     * A key that was never saved counts as enabled, so notifications default to on.
     */
    private boolean loadNotifPref(Context context, int item) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        boolean value = prefs.getBoolean(notifItemsKeys[item], true);

        return value;
    }

    private void saveTitlePref(Context context, int item, boolean value) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();

        prefs.putBoolean(notifItemsKeys[item], value);
        // commit writes synchronously, so the value is stored before the listener returns.
        prefs.commit();
    }

    /**
     * Unboxes each element in list order; the list holds only non-null values here because they
     * come from loadNotifPref.
     */
    private boolean[] toPrimitiveArray(final List<Boolean> booleanList) {
        final boolean[] primitives = new boolean[booleanList.size()];
        int index = 0;
        for (Boolean object : booleanList) {
            primitives[index++] = object;
        }
        return primitives;
    }

    /**
     * Sends the notification settings through the application object, so the application context
     * must be the app's own application class.
     */
    public void postNotifParams() {

        ((MarmitonTabApplication) getApplicationContext()).sendNotificationInformation();

    }

    /**
     * Getter and setter for the programmatic-move flag that controls list scrolling in
     * onPageSelected and ad loading in loadSmartAd.
     */
    public boolean isPagerInitialisation() {
        return pagerInitialisation;
    }

    public void setPagerInitialisation(boolean pagerInitialisation) {
        this.pagerInitialisation = pagerInitialisation;
    }

    /**
     * Builds a chooser limited to apps whose package or activity name contains "twitter", each
     * given the deal's tweet text and, when it can be downloaded and stored, its picture;
     * hasTwitter becomes false when no such app is found.
     */
    private class TwitterShare extends AsyncTask<Void, Void, Void> {

        private boolean hasTwitter = true;

        @Override
        protected Void doInBackground(Void... voids) {
            Deal deal = getCurrentDeal();

            if (deal != null) {

                AnalyticsTracker.sendEventShare(DealActivity.this, "daily-deal-action",
                        "share-twitter-tapped-" + deal.getDealId(),
                        "daily-deal");

                List<Intent> targetedShareIntents = new ArrayList<Intent>();

                Intent ishare = new Intent(android.content.Intent.ACTION_SEND);
                ishare.setType("image/*");

                // Lists every app that accepts an image share; only those matching "twitter" in
                // lowercase package or activity name get an intent.
                List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(ishare, 0);
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo info : resInfo) {

                        Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                        targetedShare.setType("image/*");


                        if (info.activityInfo.packageName.toLowerCase().contains("twitter") ||
                                info.activityInfo.name.toLowerCase().contains("twitter")) {

                            targetedShare.putExtra(android.content.Intent.EXTRA_TEXT, deal.getSharing().getTwitterText());

                            try {

                                URL url = new URL(deal.getSharing().getTwitterPicture());
                                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                connection.setDoInput(true);
                                connection.connect();
                                InputStream input = connection.getInputStream();
                                Bitmap myBitmap = BitmapFactory.decodeStream(input);

                                // The downloaded picture is stored in the media store so it can be
                                // attached as a content URI.
                                String path = MediaStore.Images.Media.insertImage(getContentResolver(), myBitmap, "", null);
                                // A picture that can't be decoded or stored gives no path.
                                if (path != null) {
                                    Uri screenshotUri = Uri.parse(path);
                                    targetedShare.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Each intent is pinned to its app's package so the chooser offers
                            // only these targets.
                            targetedShare.setPackage(info.activityInfo.packageName);
                            targetedShareIntents.add(targetedShare);

                        }

                    }
                    try {
                        // The first matching intent becomes the chooser's main entry and the rest
                        // are added as extra choices; with no match remove(0) throws, which is
                        // caught and leads to the toast.
                        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                        startActivity(chooserIntent);
                    }catch (Exception ex){
                        hasTwitter = false;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after the background work, so the toast can be shown here.
            if (!hasTwitter) {
                Toast.makeText(DealActivity.this, R.string.activity_deal_share_twitter_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
