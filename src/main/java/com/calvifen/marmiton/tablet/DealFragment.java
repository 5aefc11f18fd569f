package com.calvifen.marmiton.tablet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.common.object.Smart;
import com.calvifen.marmiton.tablet.controller.deal.DealActivity;
import com.calvifen.marmiton.tablet.model.Deal;
import com.calvifen.marmiton.tablet.utils.AnalyticsTracker;
import com.calvifen.marmiton.tablet.view.VideoEnabledWebChromeClient;
import com.calvifen.marmiton.tablet.view.VideoEnabledWebView;

import java.util.HashMap;
import java.util.Locale;

/**
 * Fragment qui permet d'afficher une bonne affaire du jour
 */
public class DealFragment extends Fragment implements GoogleAnalyticsListener {

    private Deal deal;
	private int positionFragmentInPager;
	private WebView webview;
	private Smart smartInfo;

	protected static final String FRAGMENT_DEAL = "deal";
	public static final String FRAGMENT_POSITION_IN_PAGER = "position_in_pager";

	/**
	 * Puts the deal as a Parcelable and the pager index into the arguments, which onCreate reads
	 * back.
	 */
	public static DealFragment newInstance(Deal deal, int positionInPager) {
		DealFragment fragment = new DealFragment();
		Bundle args = new Bundle();
		args.putParcelable(FRAGMENT_DEAL, deal);
		args.putInt(FRAGMENT_POSITION_IN_PAGER, positionInPager);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			deal = b.getParcelable(FRAGMENT_DEAL);
			positionFragmentInPager = b.getInt(FRAGMENT_POSITION_IN_PAGER, 0);
			// smartInfo is only created when arguments exist, and loadSmartAd uses it without a
			// null check.
			smartInfo = SmartHelper.createDefaultSmart("569441");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_deal, container, false);
		// webview stays null if nothing was inflated, and every later method checks it before use.
		if (v != null) {
			webview = (WebView) v.findViewById(R.id.webview_deal);
		}
		return v;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (webview != null) {
            // Called first, but it only acts when this fragment is the pager's current item.
            loadSmartAd();

            webview.getSettings().setJavaScriptEnabled(true);
            WebViewClient mWebViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (url != null) {
                        // Lower-cased with the default locale to recognise the links; the query
                        // values (googletag, internal, external, id) are read from the url as
                        // given.
                        String urlString = url.toLowerCase(Locale.getDefault());

						// Récupération du tag GA sur l'URL et envoi de l'événement
						try {
							// The googletag query parameter names the event; if it is missing or
							// empty, the name defaults to "deal-action-" plus the deal id, e.g.
							// "deal-action-42".
							String tagEventGA = Uri.parse(url).getQueryParameter("googletag");
							if(tagEventGA == null || tagEventGA.isEmpty()){
								tagEventGA = "deal-action-" + deal.getDealId();
							}
							// If the activity was opened from a notification for this same offer,
							// the message id is appended once and the flag is cleared, so later
							// taps send the plain tag.
							if(((DealActivity)getActivity()).isFromNotifEvent() && ((DealActivity)getActivity()).getOfferId() == deal.getDealId()){
								tagEventGA += "-" + ((DealActivity)getActivity()).getMessageId();
								((DealActivity)getActivity()).setFromNotifEvent(false);
							}
							AnalyticsTracker.sendEvent(getActivity(), "daily-deal-action", tagEventGA, "daily-deal");
						} catch (Exception e) {
							// Analytics errors are only printed, so the link is still handled
							// below.
							e.printStackTrace();
						}
						
						// Matching runs on the lower-cased copy, so the scheme and host match in
						// any letter case.
						if (urlString.contains("marmiton://url?")) {
                            String urlInternal = Uri.parse(url).getQueryParameter("internal");
                            String urlExternal = Uri.parse(url).getQueryParameter("external");
                            // internal wins when both parameters are set; if neither is set,
                            // nothing opens, but the load is still consumed.
                            if (!TextUtils.isEmpty(urlInternal)) {
                                Intent i = new Intent(getActivity(), WebViewActivity.class);
                                i.putExtra("webview_url", urlInternal);
                                i.putExtra("webview_title", deal.getTitle());
                                i.putExtra("webview_type", DrawerVirtualEnum.FULL_WEBVIEW.ordinal());
                                startActivity(i);
                            } else if (!TextUtils.isEmpty(urlExternal)) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(urlExternal));
                                startActivity(i);
                            }
                        } else if (urlString.contains("marmiton://recipe?")) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            String id = Uri.parse(url).getQueryParameter("id");
                            // Only the id parameter is carried into the rebuilt recipe URI; the
                            // message id is attached only when the activity has one and its offer
                            // is this deal.
                            i.setData(Uri.parse("marmiton://recipe?id=" + id));
							if(!TextUtils.isEmpty(((SmartActivity)getActivity()).getMessageId()) && ((DealActivity)getActivity()).getOfferId() == deal.getDealId()){
								i.putExtra("messageID", ((SmartActivity)getActivity()).getMessageId());
							}
                            startActivity(i);
                        } else {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                    }
                    // Returning true for every URL, null included, keeps the WebView on the deal
                    // page; links leave only through the intents above.
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // The toast is shown first, then the default error handling runs.
                    Toast.makeText(getActivity(), R.string.error_loading, Toast.LENGTH_SHORT).show();
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            };

            webview.setWebViewClient(mWebViewClient);
            loadVideoView();
            // The page is loaded only after both clients are set, so its first link taps and video
            // events are handled.
            webview.loadUrl(deal.getWebUrl());
        }
	}

	@Override
	public void onDestroy() {
		if (webview != null) {
			webview.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (webview != null) {
			webview.onPause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (webview != null) {
			webview.onResume();
		}
	}
	
	
	@SuppressLint("DefaultLocale")
	private void loadVideoView(){
		// Relies on getView() already returning the inflated layout, which is the case when it is
		// called from onViewCreated.
		View v = getView();
		if (v != null) {
			// Few things required for HTML5 video playback
			View nonVideoLayout = v.findViewById(R.id.nonVideoLayout);
			ViewGroup videoLayout = (ViewGroup)v.findViewById(R.id.videoLayout);
			
			VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, (VideoEnabledWebView)webview) {
				// Progress updates are ignored
				@Override
				public void onProgressChanged(WebView view, int progress) {
				}
			};
			webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
			{
				@Override
				public void toggledFullscreen(boolean fullscreen)
				{
					// Entering full screen hides the action bar, sets the fullscreen and
					// keep-screen-on window flags and dims the system bar; leaving clears those
					// same flags and restores them. The activity is told in both cases.
					if (fullscreen)
					{
						if(getActivity() != null && getActivity().getActionBar() != null){
							getActivity().getActionBar().hide();
						}

						WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
						attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
						attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
						getActivity().getWindow().setAttributes(attrs);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
						}
					}
					else
					{
						if(getActivity() != null && getActivity().getActionBar() != null){
							getActivity().getActionBar().show();
						}
						
						WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
						attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
						attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
						getActivity().getWindow().setAttributes(attrs);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
						}
					}
					((DealActivity)getActivity()).toggleFullscreen(fullscreen);
				}
			});
			
			// Only the first fragment to get here registers its WebView as the activity's player;
			// later fragments keep their own chrome client without registering it.
			if(((DealActivity)getActivity()).getVideoEnabledWebView() == null){
				((DealActivity)getActivity()).registerWebviewPlayer((VideoEnabledWebView)webview, webChromeClient);	
			}
			webview.setWebChromeClient(webChromeClient);
		}
	}
	
	
	public void loadSmartAd(){
		DealActivity activity = (DealActivity) getActivity();
		// Only the page the pager currently shows acts: if the pager is on item 2, only the
		// fragment created at position 2 becomes the analytics listener and marks its Smart info
		// as master before the activity loads the ad.
		if(activity != null && activity.getViewPager() != null && activity.getViewPager().getCurrentItem() == positionFragmentInPager){
			activity.setGoogleAnalyticsListener(this);
			smartInfo.setMaster(true);
			activity.setSmartInfo(smartInfo);
			activity.loadSmartAd();
		}
	}


    /**
	 * Override the method from {@link GoogleAnalyticsListener} in order to set specifics
	 * custom dimensions to the current screen
	 * @return customDimensions
	 */
	@Override
	public HashMap<Integer, String> getCustomDimensions() {
		// Custom dimension 4 holds the deal id, followed by "-" and the message id when the screen
		// was opened from a notification; the flag is then cleared, so only the first report
		// carries the suffix.
		HashMap<Integer, String> customDimensions = new HashMap<Integer, String>();
		if(((DealActivity)getActivity()).isFromNotifScreen()) {
			customDimensions.put(4, String.valueOf(deal.getDealId())+"-"+((DealActivity)getActivity()).getMessageId());
			((DealActivity)getActivity()).setFromNotifScreen(false);
		} else {
			customDimensions.put(4, String.valueOf(deal.getDealId()));
		}
        return customDimensions;
    }

	/**
	 * Override the method from {@link GoogleAnalyticsListener} in order to set the right screen name
	 * @return screen name
	 */
	@Override
	public String getScreen() {
		return "daily-deal";
	}

	public Deal getDeal() {
        return deal;
    }

    public VideoEnabledWebView getWebView() {
        // The cast expects webview_deal to be a VideoEnabledWebView, as loadVideoView also
        // assumes.
        return (VideoEnabledWebView) webview;
    }
}
